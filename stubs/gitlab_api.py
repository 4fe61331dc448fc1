#!/usr/bin/env python3
"""A small stand-in for GitLab's REST API v4, for running and testing gitlab-repo-stats.
Usage: gitlab_api.py PORT TOKEN PROJECT_ID DATA_DIR; serves pages of DATA_DIR/NAME.json at
/api/v4/projects/PROJECT_ID/NAME and prints its base URL first."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

port, token, project, data_dir = sys.argv[1:5]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        prefix, _, name = url.path.rpartition("/")
        path = os.path.join(data_dir, name + ".json")
        if self.headers.get("Authorization") != "Bearer " + token:
            return self.answer(401, {"message": "401 Unauthorized"})
        if prefix != "/api/v4/projects/" + project or not os.path.isfile(path):
            return self.answer(404, {"message": "404 Not Found"})
        query = parse_qs(url.query)
        per_page = min(int(query.get("per_page", ["20"])[0]), 100)
        page = int(query.get("page", ["1"])[0])
        with open(path) as file:
            items = json.load(file)
        pages = max(1, -(-len(items) // per_page))
        self.answer(200, items[(page - 1) * per_page:page * per_page], {"x-total-pages": str(pages)})

    def answer(self, status, body, headers={}):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        for key, value in headers.items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(payload)


server = ThreadingHTTPServer(("127.0.0.1", int(port)), Handler)
print(f"http://127.0.0.1:{server.server_port}", flush=True)
server.serve_forever()
