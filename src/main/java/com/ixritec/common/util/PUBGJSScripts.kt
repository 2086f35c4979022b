/*
 * Holds JavaScript snippets that are evaluated inside a web page; each one is an immediately
 * invoked function. Most of them return 'state_ok', 'state_not_supported' when the page's inputs
 * or .btn elements do not match the layout they expect, or 'state_error' when focusing or clicking
 * throws. The checks go by position: the first text input, and the third element with class btn
 * reading exactly OK. getJsCodeScript writes a code into the first input and clicks that button.
 * It escapes backslashes first and quotes second, so a'b reaches the page as a\'b, and a backslash
 * is not doubled by the quote step.
 */
package com.ixritec.common.util

object PUBGJSScripts {
    /**
     * Returns nothing; it only registers jsCallback for the window load event, so a function of
     * that name must already exist in the page, or a ReferenceError is thrown.
     */
    const val jsWaitDomRebuildScript = "(function() {\n" +
            "        window.addEventListener('load', jsCallback, false);\n" +
            "     })();"

    /**
     * Requires at least three inputs whose first two are text fields, and only moves focus to the
     * first one.
     */
    const val jsPlayerIdFocusScript = "(function() {\n" +
            "\n" +
            "        var inputs = document.getElementsByTagName('input');\n" +
            "        if (inputs.length < 3 || inputs[0].type != 'text' ||\n" +
            "            inputs[1].type != 'text') {\n" +
            "                return 'state_not_supported';\n" +
            "        }\n" +
            "\n" +
            "        try {\n" +
            "            inputs[0].focus();\n" +
            "        } catch (error) {\n" +
            "            return 'state_error';\n" +
            "        }\n" +
            "\n" +
            "        return 'state_ok';\n" +
            "\n" +
            "\n" +
            "    })();"

    /**
     * Requires at least four .btn elements, with both the third and the fourth reading exactly OK,
     * and clicks only the third (index 2).
     */
    const val jsClickScript = "(function() {\n" +
            "        var btns = document.getElementsByClassName('btn');\n" +
            "        if (btns.length < 4 || btns[2].textContent != 'OK' ||\n" +
            "            btns[3].textContent != 'OK') {\n" +
            "            return 'state_not_supported';\n" +
            "        }\n" +
            "\n" +
            "        try {\n" +
            "            btns[2].click();\n" +
            "        } catch (error) {\n" +
            "            return 'state_error';\n" +
            "        }\n" +
            "\n" +
            "        return 'state_ok';\n" +
            "\n" +
            "\n" +
            "    })();"

    /**
     * Success is judged only by whether any element with class y-box exists after the click;
     * nothing else on the page is checked.
     */
    const val jsClickCheckScript = "(function() {\n" +
            "        if(document.getElementsByClassName('y-box').length != 0) {\n" +
            "            return 'state_ok'\n" +
            "        }\n" +
            "\n" +
            "        return 'state_error';\n" +
            "    })();"

    // The code is escaped so it stays inside the single-quoted JS string
    fun getJsCodeScript(code: String) = "(function() {\n" +
            "\n" +
            "    var elements = document.getElementsByTagName('input')\n" +
            "    var btns = document.getElementsByClassName('btn');\n" +
            "    if (elements.length < 2 || elements[0].type != 'text' ||" +
            "        btns.length < 3 || btns[2].textContent != 'OK') {\n" +
            "        return 'state_not_supported';\n" +
            "    }\n" +
            "\n" +
            "    try {\n" +
            "        elements[0].value = '${code.replace("\\", "\\\\").replace("'", "\\'")}';\n" +
            "        btns[2].click();\n" +
            "    } catch (error) {\n" +
            "        return 'state_error';\n" +
            "    }\n" +
            "\n" +
            "    return 'state_ok';\n" +
            "\n" +
            "\n" +
            "})();"
}
