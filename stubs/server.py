#!/usr/bin/env python3
"""Stand-in for the company's server, which can't be had here: login, activity upload, release
check and download, and the forgot-password page. Python 3's standard library only. Employees
come from employees.json beside this file; everything else is kept in memory while it runs.

    python3 stubs/server.py [--port 8765] [--release-version 1.1.0 --release-zip path/to/update.zip]
"""
import argparse
import html
import json
import os
import secrets
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    employees = {}   # email (lowercase) -> employee record
    tokens = {}      # token -> email
    activity = {}    # email -> last uploaded activity
    release_version = "0.0.0"
    release_zip = None

    def send(self, status, body, content_type="application/json"):
        data = body if isinstance(body, bytes) else (json.dumps(body) if content_type == "application/json" else body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_POST(self):
        path = urllib.parse.urlparse(self.path).path
        if path == "/api/login":
            self.login()
        elif path == "/api/activity":
            self.upload_activity()
        elif path == "/forgot-password":
            email = urllib.parse.parse_qs(self.body().decode()).get("email", [""])[0].strip().lower()
            known = email in self.employees
            text = "is registered: a reset link would be sent to it." if known else "is not registered."
            self.send(200, page(f"<p>{html.escape(email)} {text}</p>"), "text/html; charset=utf-8")
        else:
            self.send(404, {"message": "Not found"})

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if path == "/api/release":
            name = os.path.basename(self.release_zip) if self.release_zip else "update.zip"
            host = self.headers.get("Host") or f"localhost:{self.server.server_port}"
            self.send(200, {"version": self.release_version, "downloadUrl": f"http://{host}/downloads/{name}"})
        elif self.release_zip and path == "/downloads/" + os.path.basename(self.release_zip):
            with open(self.release_zip, "rb") as f:
                self.send(200, f.read(), "application/zip")
        elif path == "/forgot-password":
            form = ('<form method="post" action="/forgot-password"><p>Enter your email and we will '
                    'send you a link to reset your password.</p><input type="email" name="email" '
                    'placeholder="Email"> <button type="submit">Send</button></form>')
            self.send(200, page(form), "text/html; charset=utf-8")
        else:
            self.send(404, {"message": "Not found"})

    def login(self):
        try:
            request = json.loads(self.body())
            email = str(request.get("email") or "").strip().lower()
            password = str(request.get("password") or "")
        except (ValueError, AttributeError):
            return self.send(400, {"message": "The request is not a JSON object."})
        if not email or not password:
            return self.send(400, {"message": "Email and password are required."})
        employee = self.employees.get(email)
        if employee is None or employee["password"] != password:
            return self.send(401, {"message": "Invalid email or password."})
        token = secrets.token_hex(16)
        self.tokens[token] = email
        fields = {key: employee[key] for key in ("firstName", "lastName", "designation")}
        self.send(200, {"data": {"employee": fields, "token": token}})

    def upload_activity(self):
        auth = self.headers.get("Authorization") or ""
        email = self.tokens.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None
        if email is None:
            return self.send(401, {"message": "Unknown token."})
        try:
            activity = json.loads(self.body())
        except ValueError:
            return self.send(400, {"message": "The body is not JSON."})
        self.activity[email] = activity
        print(f"activity of {email}: {json.dumps(activity)}", flush=True)
        self.send(200, {"message": "Activity stored."})


def page(content):
    return f"<!DOCTYPE html><html><head><title>Forgot password</title></head><body><h2>Forgot password</h2>{content}</body></html>"


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--employees", default=os.path.join(HERE, "employees.json"))
    parser.add_argument("--release-version", default="0.0.0", help="version the release check answers")
    parser.add_argument("--release-zip", help="zip served as that release")
    args = parser.parse_args()
    with open(args.employees) as f:
        Handler.employees = {e["email"].lower(): e for e in json.load(f)}
    Handler.release_version = args.release_version
    Handler.release_zip = os.path.abspath(args.release_zip) if args.release_zip else None
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"Server stand-in on http://localhost:{args.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
