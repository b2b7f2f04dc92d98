#!/usr/bin/env python3
# Stands in for the app's backend: the user.php acts (/app/user.php?act=...) and the update feed
# (/updata/updata.xml and the apk it names). Python 3 stdlib only.
# Usage: python3 backend.py PORT  -> binds 127.0.0.1:PORT and prints "ready PORT" once listening.
# Data lives in memory, seeded from seed.json beside this script; a restart forgets sessions and
# changes. Every request is printed as one "request METHOD PATH" line on stdout, and every change it
# stores as one "stored ..." line (tests read them).
# Answers are JSON {code, message, data}: 1 done, 0 refused (reason in message), -1 not logged in.
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    SEED = json.load(f)
USERS = {str(u["user_id"]): u for u in SEED["users"]}          # user_id (text) -> user
CATS = {c["cat_id"]: c["cat_name"] for c in SEED["categories"]}  # cat_id -> cat_name
GOODS = SEED["goods"]
VERSION = SEED["version"]                                        # {code, file, description}
SESSIONS = {}                                                    # ECS_ID -> user_id (text)
APPLIES = []
LOCK = threading.Lock()


def stored(*parts):
    print("stored", *parts, flush=True)


def reply(code, message, data=None):
    return {"code": code, "message": message, "data": data}


def user_of(p):
    """The caller's user_id: from an ECS_ID this server issued, or a user_id with its password."""
    uid = SESSIONS.get(p.get("ECS_ID", ""))
    if uid is None:
        u = USERS.get(p.get("user_id", ""))
        if u is not None and p.get("password") == u["password"]:
            uid = p["user_id"]
    return uid


def known_cat(value):
    return int(value) if value.isdigit() and int(value) in CATS else None


def act_login(p, q):
    u = next((u for u in USERS.values() if u["user_name"] == p.get("username")), None)
    if u is None:
        return reply(0, "用户不存在")
    if u["password"] != p.get("password"):
        return reply(0, "密码错误")
    ecs_id = secrets.token_hex(16)
    SESSIONS[ecs_id] = str(u["user_id"])
    stored("login", u["user_id"])
    return reply(1, "登录成功", {"user_id": u["user_id"], "ECS_ID": ecs_id})


def cat_list(p, q):
    return reply(1, "获取成功", [{"cat_id": k, "cat_name": v} for k, v in CATS.items()])


def goods_list(p, q):
    gtype, page, size = int(p.get("type", 0)), int(p.get("page", 1)), int(p.get("page_size", 10))
    goods = [g for g in GOODS if gtype in (0, g["type"])]
    start = (page - 1) * size
    rows = goods[start:start + size] if start >= 0 else []
    if not rows:
        return reply(0, "没有更多数据了", [])
    keys = ("goods_id", "goods_name", "goods_zl", "shop_price")
    return reply(1, "获取成功", [{k: g[k] for k in keys} for g in rows])


def goods_search(p, q):
    if user_of(p) is None:
        return reply(-1, "请先登录")
    content = p.get("content", "").strip()
    if not content:
        return reply(0, "查询内容不能为空")
    names = [g["goods_name"] for g in GOODS if content in g["goods_name"]]
    if not names:
        return reply(1, "没有找到与“%s”相关的专利" % content)
    return reply(1, "找到%d条相关专利：%s" % (len(names), "、".join(names)))


def apply(p, q):
    uid = user_of(p)
    if uid is None:
        return reply(-1, "请先登录")
    if known_cat(p.get("cat_id", "")) is None:
        return reply(0, "所属行业不存在")
    record = {k: p.get(k, "") for k in ("zl_type", "cat_id", "zl_desc", "mobile", "real_name")}
    record["user_id"] = int(uid)
    APPLIES.append(record)
    stored("apply", len(APPLIES), json.dumps(record, ensure_ascii=False))
    return reply(1, "申请已提交，编号：%d" % len(APPLIES), {"apply_id": len(APPLIES)})


def ucenter_info(p, q):
    uid = user_of(p)
    if uid is None:
        return reply(-1, "请先登录")
    u = USERS[uid]
    return reply(1, "获取成功", {"user_id": u["user_id"], "user_name": u["user_name"], "alias": u["alias"],
                             "category": [{"cat_id": c, "cat_name": CATS[c]} for c in u["cat_id"]]})


def ucenter(p, q):
    uid = user_of(p)
    if uid is None:
        return reply(-1, "请先登录")
    ids = [known_cat(v) for v in q.get("cat_id[]", [])]
    if None in ids:
        return reply(0, "兴趣分类不存在")
    u = USERS[uid]
    u["alias"], u["cat_id"] = p.get("alias", ""), ids
    stored("ucenter", uid, json.dumps({"alias": u["alias"], "cat_id": ids}, ensure_ascii=False))
    return reply(1, "保存成功")


ACTS = {f.__name__: f for f in (act_login, cat_list, goods_list, goods_search, apply, ucenter_info, ucenter)}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.route(b"")

    def do_POST(self):
        self.route(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def route(self, body):
        print("request", self.command, self.path, flush=True)
        url = urlsplit(self.path)
        # GET params come in the query, POST params form-encoded in the body; a name may repeat.
        q = parse_qs(url.query, keep_blank_values=True)
        for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items():
            q.setdefault(k, []).extend(v)
        act = q.get("act", [""])[-1]
        if url.path == "/app/user.php" and act in ACTS:
            with LOCK:
                answer = ACTS[act]({k: v[-1] for k, v in q.items()}, q)
            self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False))
        elif url.path == "/updata/updata.xml":
            host = self.headers.get("Host") or "%s:%d" % self.server.server_address
            self.send(200, "text/xml; charset=utf-8",
                      '<?xml version="1.0" encoding="utf-8"?><info><versionCode>%d</versionCode>'
                      '<apkUrl>http://%s/updata/%s</apkUrl><description>%s</description></info>'
                      % (VERSION["code"], host, VERSION["file"], escape(VERSION["description"])))
        elif url.path == "/updata/" + VERSION["file"]:
            with open(os.path.join(HERE, VERSION["file"]), "rb") as apk:
                self.send(200, "application/vnd.android.package-archive", apk.read())
        else:
            self.send(404, "text/plain; charset=utf-8", "not found")

    def send(self, status, ctype, body):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass  # stdout carries only the "ready", "request" and "stored" lines


if __name__ == "__main__":
    port = int(sys.argv[1])
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("ready", port, flush=True)
    server.serve_forever()
