#!/usr/bin/env python3
"""Stand-in for the app's server (not available here), on loopback.

Serves the home page and other files of a web folder (with ETag and Last-Modified, answering 304 when
the page is unchanged) and the four API endpoints the app calls, from the data file videos.json:
  GET  /dhqc/api/goods/video/list?pageNo&pageSize&cat&order  a page of videos (order 1 as listed,
                                                              2 by final price, 3 by likes)
  GET  /dhqc/api/goods/operation/info?goodsId                the goods' operation entries
  POST /dhqc/api/user/action/update  clickLike, goodsId, type  keeps the like (1) or takes it back (0)
  POST /dhqc/api/goods/{id}/share                             the goods' share text and short URL
Replies are {"code": 200, "msg": "", "data": ...}; a bad request gets code 400.

  python3 stubs/server/server.py [port] [web folder]     (defaults: 8080, stubs/server/web)
"""
import email.utils
import hashlib
import json
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "videos.json"), encoding="utf-8") as f:
    VIDEOS = json.load(f)
LIKED = {}  # goodsId -> 1 when liked
LOCK = threading.Lock()
WEB = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "web")


def video_row(video, host):
    row = {k: v for k, v in video.items() if k not in ("operations", "shareText", "shortUrl")}
    row["clickLike"] = LIKED.get(video["goodsId"], 0)
    row["likeNum"] = video["likeNum"] + row["clickLike"]
    row["dyVideoUrl"] = "http://%s%s" % (host, video["dyVideoUrl"])
    return row


def find(goods_id):
    return next((v for v in VIDEOS if v["goodsId"] == goods_id), None)


class Handler(BaseHTTPRequestHandler):
    def reply(self, data, code=200, msg=""):
        body = json.dumps({"code": code, "msg": msg, "data": data}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        return {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        host = self.headers.get("Host", "127.0.0.1")
        if url.path == "/dhqc/api/goods/video/list":
            try:
                page, size = int(q["pageNo"]), int(q["pageSize"])
            except (KeyError, ValueError):
                return self.reply(None, 400, "pageNo and pageSize are required")
            rows = [video_row(v, host) for v in VIDEOS if q.get("cat") in (None, "", "0", v["cat"])]
            if q.get("order") == "2":
                rows.sort(key=lambda r: r["finalPrice"])
            elif q.get("order") == "3":
                rows.sort(key=lambda r: -r["likeNum"])
            return self.reply(rows[(page - 1) * size:page * size] if page > 0 else [])
        if url.path == "/dhqc/api/goods/operation/info":
            video = find(q.get("goodsId"))
            return self.reply(video["operations"] if video else [])
        self.send_file(url.path)

    def do_POST(self):
        path = urlparse(self.path).path
        form = self.form()
        if path == "/dhqc/api/user/action/update":
            video = find(form.get("goodsId"))
            if not video or form.get("clickLike") not in ("0", "1"):
                return self.reply(None, 400, "unknown goods or like state")
            with LOCK:
                LIKED[video["goodsId"]] = int(form["clickLike"])
            return self.reply(video_row(video, self.headers.get("Host", ""))["likeNum"])
        m = re.fullmatch(r"/dhqc/api/goods/([^/]+)/share", path)
        if m:
            video = find(m.group(1))
            if not video:
                return self.reply(None, 400, "unknown goods")
            return self.reply({"code": video["goodsId"], "duanShiPinWenAn": video["shareText"],
                               "shortUrl": video["shortUrl"]})
        self.send_error(404)

    def send_file(self, path):
        name = os.path.normpath(os.path.join(WEB, path.lstrip("/") or "index.html"))
        if os.path.isdir(name):
            name = os.path.join(name, "index.html")
        if not name.startswith(os.path.normpath(WEB)) or not os.path.isfile(name):
            return self.send_error(404)
        with open(name, "rb") as f:
            body = f.read()
        etag = '"%s"' % hashlib.md5(body).hexdigest()
        modified = email.utils.formatdate(os.path.getmtime(name), usegmt=True)
        if self.headers.get("If-None-Match") == etag:
            self.send_response(304)
            self.send_header("ETag", etag)
            self.send_header("Last-Modified", modified)
            return self.end_headers()
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8" if name.endswith(".html")
                         else "application/octet-stream")
        self.send_header("Content-Length", str(len(body)))
        self.send_header("ETag", etag)
        self.send_header("Last-Modified", modified)
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        print(self.requestline, flush=True)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("serving on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
