"""Stand-in for the rewards app's backend (the real server can't be had).

Serves only the endpoints the app's jobs call, over plain HTTP on 127.0.0.1,
with all state kept in memory (lost on exit).

Usage: python3 stubs/backend.py [PORT]      (default port 8099)
Prints "backend stand-in listening on http://127.0.0.1:PORT/" once ready.
"""
import json
import random
import string
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAY_SYSTEMS = [
    {"id": 1, "title": "Top-up by player ID", "gameNameRequired": True, "minPaymentSumInCurrency": 100,
     "localizations": {"message.withdrawal_warning": "Payouts take up to a day.",
                       "message.withdrawal_instruction": "How to find your player ID?",
                       "message.withdrawal_condition": "A payout is possible from **100 diamonds**"},
     "meta": {"showTipView": True, "tipLayout": "tutorial"}},
    {"id": 2, "title": "Gift code", "gameNameRequired": False, "minPaymentSumInCurrency": 50,
     "localizations": {"message.withdrawal_warning": "The code is valid for a month.",
                       "message.withdrawal_instruction": "How to redeem a code?",
                       "message.withdrawal_condition": "A payout is possible from **50 diamonds**"},
     "meta": {"showTipView": True, "tipLink": "https://shop.example/help"}},
]
PS_BY_ID = {ps["id"]: ps for ps in PAY_SYSTEMS}
TIERS = [("NO_PRIZE", 40, 0), ("SMALL_PRIZE", 35, 500), ("MEDIUM_PRIZE", 15, 2000),
         ("BIG_PRIZE", 9, 5000), ("JACKPOT", 1, 100000)]
ATTEMPT_PRICE, MAX_ATTEMPTS, DAY_MS = 1000, 5, 86400000

users = {}  # session id -> user dict
lock = threading.Lock()
next_withdrawal_id = 1


class ApiError(Exception):
    def __init__(self, status, type_, message):
        super().__init__(message)
        self.status, self.type, self.message = status, type_, message


def as_int(value):
    try:
        return int(value)
    except (TypeError, ValueError):
        return None


def new_user():
    sid = str(uuid.uuid4())
    users[sid] = {"sid": sid, "balance": 0, "gained": 0, "psId": 1, "userName": None,
                  "events": ["Welcome! Open a free chest every day."],
                  "chestDay": None, "freeUsed": False, "attempts": 0, "withdrawals": []}
    return sid


def profile(u):
    ps = PS_BY_ID.get(u["psId"])
    return {"balance": u["balance"], "minSumStr": str(ps["minPaymentSumInCurrency"]) if ps else None,
            "gainedStr": "%.1f" % (u["gained"] / 100), "gainedRefStr": "0", "paySystemList": PAY_SYSTEMS,
            "psId": u["psId"], "userName": u["userName"], "events": list(u["events"])}


def chest_info(u):
    now_ms = int(time.time() * 1000)
    if u["chestDay"] != now_ms // DAY_MS:  # a new UTC day resets the chest
        u["chestDay"], u["freeUsed"], u["attempts"] = now_ms // DAY_MS, False, 0
    return {"canAttempt": u["attempts"] < MAX_ATTEMPTS,
            "expense": ATTEMPT_PRICE if u["freeUsed"] else 0,
            "jackpotPayment": 100000, "jackpotPaymentValue": 1000, "jackpotWinRate": 0.01,
            "nextFreeLotteryAttempt": DAY_MS - now_ms % DAY_MS if u["freeUsed"] else 0}


def chest_attempt(u):
    info = chest_info(u)
    if not info["canAttempt"]:
        raise ApiError(400, "CANT_ATTEMPT", "No more attempts today")
    cost = info["expense"]
    if u["balance"] < cost:
        raise ApiError(400, "NOT_ENOUGH_MONEY", "Not enough diamonds")
    name, _, payment = random.choices(TIERS, weights=[t[1] for t in TIERS])[0]
    u["balance"] += payment - cost
    u["gained"] += payment
    u["freeUsed"], u["attempts"] = True, u["attempts"] + 1
    return {"prizeData": {"name": name, "payment": payment}, "lotteryInfoData": chest_info(u),
            "userBalance": u["balance"]}


def events(u):
    out, ps = [], PS_BY_ID.get(u["psId"])
    if ps and u["balance"] >= ps["minPaymentSumInCurrency"] * 100:
        item = {"state": "READY", "paymentInCurrency": ps["minPaymentSumInCurrency"], "paySystem": ps,
                "account": u["userName"]}
        if ps["gameNameRequired"] and not (u["userName"] or "").strip():
            item = {"state": "NOT_READY", "notReadyReason": "GAME_UID_NOT_DEFINED",
                    "paymentInCurrency": ps["minPaymentSumInCurrency"], "paySystem": ps}
        out.append(item)
    for w in reversed(u["withdrawals"]):
        gc = w["giftCode"] and {"state": w["giftCode"]["state"],
                                "code": None if w["giftCode"]["state"] == "HIDDEN" else w["giftCode"]["code"]}
        out.append({k: w[k] for k in ("id", "state", "account", "paymentInCurrency", "paySystem")} | {"giftCode": gc})
    return {"events": out}


def withdraw(u, body):
    global next_withdrawal_id
    ps = PS_BY_ID.get(as_int(body.get("paySystemId")))
    if not ps:
        raise ApiError(400, "INVALID_PAYSYSTEM", "Unknown pay system")
    min_sum, account = ps["minPaymentSumInCurrency"], body.get("account")
    if u["balance"] < min_sum * 100:
        raise ApiError(400, "NOT_ENOUGH_MONEY", "Not enough diamonds")
    if ps["gameNameRequired"] and not (account or "").strip():
        raise ApiError(400, "GAME_UID_NOT_DEFINED", "Player ID is not set")
    u["balance"] -= min_sum * 100
    code = "".join(random.choices(string.ascii_uppercase + string.digits, k=12))
    u["withdrawals"].append({"id": next_withdrawal_id, "account": account, "paymentInCurrency": min_sum, "paySystem": ps,
                             "state": "PROCESSING" if ps["gameNameRequired"] else "COMPLETED",
                             "giftCode": None if ps["gameNameRequired"] else {"state": "HIDDEN", "code": code}})
    next_withdrawal_id += 1
    return {}


def gift_step(u, wid, need, new):
    w = next((w for w in u["withdrawals"] if str(w["id"]) == wid), None)
    if not w:
        raise ApiError(404, "NOT_FOUND", "No such withdrawal")
    if not w["giftCode"] or w["giftCode"]["state"] != need:
        raise ApiError(400, "WRONG_STATE", "The gift code is not %s" % need)
    w["giftCode"]["state"] = new
    return {}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def handle_call(self, method):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = "/" + url.path.strip("/")
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}") if length > 0 else {}
            with lock:
                status, answer = 200, self.route(method, path, q, body if isinstance(body, dict) else {})
        except ApiError as e:
            status, answer = e.status, {"exception": {"type": e.type, "message": e.message}}
        except ValueError:
            status, answer = 400, {"exception": {"type": "BAD_REQUEST", "message": "Body is not valid JSON"}}
        data = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, method, path, q, body):
        if (method, path) == ("GET", "/ff/authorize"):
            return {"sessionId": new_user()}
        parts = path.strip("/").split("/")
        known = {("GET", "/ff/account"), ("POST", "/ff/signup"), ("GET", "/ff/chest/info"),
                 ("GET", "/ff/chest/attempt"), ("GET", "/ff/events"), ("POST", "/withdrawals/v2")}
        step = method == "POST" and len(parts) == 4 and parts[:2] == ["withdrawals", "v2"] \
            and parts[3] in ("take", "activate")
        if (method, path) not in known and not step:
            raise ApiError(404, "NOT_FOUND", "Unknown path %s %s" % (method, path))
        u = users.get(q.get("id_token"))
        if not u:
            raise ApiError(401, "UNAUTHORIZED", "Unknown or missing session")
        if step:
            return gift_step(u, parts[2], *(("HIDDEN", "TAKEN") if parts[3] == "take" else ("TAKEN", "ACTIVATED")))
        if path == "/ff/account":
            answer = profile(u)
            if q.get("readEvents") == "true":
                u["events"].clear()
            return answer
        if path == "/ff/signup":
            ps = PS_BY_ID.get(as_int(q.get("paysystem")))
            if not ps:
                raise ApiError(400, "INVALID_PAYSYSTEM", "Unknown pay system")
            # A pay system may be chosen before the name is known; its payout then waits for the name
            gname = (q.get("gname") or "").strip()
            u["psId"] = ps["id"]
            if gname:
                u["userName"] = gname
            return profile(u)
        if path == "/ff/chest/info":
            return chest_info(u)
        if path == "/ff/chest/attempt":
            return chest_attempt(u)
        if path == "/ff/events":
            return events(u)
        return withdraw(u, body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8099
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in listening on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
