# Stand-in for the translation proxy, which is not served: answers the app's two calls from the request.
# GET /proxy?url=<inner>: inner path ending in /languages -> language list; else -> "[<target>] <q>".
# Run: python3 stubs/translate_proxy.py [port]   (default 8765, binds 127.0.0.1)
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

LANGUAGES = [("vi", "Vietnamese"), ("es", "Spanish"), ("fr", "French"), ("de", "German"),
             ("ja", "Japanese"), ("ko", "Korean"), ("en", "English")]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        outer = urlsplit(self.path)
        if outer.path != "/proxy":
            return self.reply(404, {"error": "not found"})
        outer_params = parse_qs(outer.query)
        inner = urlsplit(outer_params.get("url", [""])[0])
        # An inner URL that was not encoded leaves its later params on the outer query.
        params = {**outer_params, **parse_qs(inner.query)}
        if inner.path.rstrip("/").endswith("/languages"):
            return self.reply(200, {"data": {"languages": [{"language": c, "name": n} for c, n in LANGUAGES]}})
        if "q" not in params or "target" not in params:
            return self.reply(400, {"error": {"code": 400, "message": "q and target are required"}})
        text = "[" + params["target"][0] + "] " + params["q"][0]
        self.reply(200, {"data": {"translations": [{"translatedText": text}]}})

    def reply(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
