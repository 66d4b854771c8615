#!/usr/bin/env python3
"""Stand-in for the app's backend server (Python 3 standard library only).

One process, data held in memory and seeded from data.json beside this file. The app sends
requests to http://127.0.0.1:<port>/riverchief/<service>: GET (type 0) with fields in the query,
POST (type 1) with a JSON body, multipart POST for uploads to file/upload. Each service is a
function registered with @route in one of the api_*.py modules beside this file; it gets a Request
and returns the reply object (sent as JSON), or (bytes, content type) for files.

Run: python3 stubs/server/server.py [port]   (default 18765, the port in res/values/strings.xml)
"""
import importlib
import json
import os
import sys
import threading
import time
import uuid
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = '/riverchief/'
ROUTES = {}
LOCK = threading.RLock()
DB = {}
FILES = {}  # file id -> {"name", "data", "eventId", "cover"}


def route(name):
    """Registers a service; a request for name/<rest> goes to the longest registered prefix."""
    def wrap(fn):
        ROUTES[name] = fn
        return fn
    return wrap


class Request:
    def __init__(self, method, service, query, body, headers, form=None, files=None):
        self.method = method
        self.service = service          # e.g. "sendSms/13800000000"
        self.query = query              # dict of str -> str
        self.body = body                # dict from the JSON body ({} for GET)
        self.headers = headers
        self.form = form or {}
        self.files = files or []        # [(key, filename, bytes)]

    def get(self, key, default=''):
        """A request field from the JSON body, else the query string."""
        if key in self.body and self.body[key] is not None:
            return self.body[key]
        return self.query.get(key, default)

    def tail(self):
        """The part of the service path after its registered name, e.g. the phone of sendSms/."""
        return self.service.split('/', 1)[1] if '/' in self.service else ''


def ok(msg='操作成功', **fields):
    reply = {'status': '0', 'msg': msg}
    reply.update(fields)
    return reply


def fail(msg, status='1', **fields):
    reply = {'status': status, 'msg': msg}
    reply.update(fields)
    return reply


def page_of(items, req):
    """One page of items by pageNo (1-based) and pageSize, with the paging fields lists read."""
    page_no = max(int(req.get('pageNo', 1) or 1), 1)
    size = max(int(req.get('pageSize', 10) or 10), 1)
    last = max((len(items) + size - 1) // size, 1)
    return {'list': items[(page_no - 1) * size: page_no * size], 'pageNo': page_no,
            'pageSize': size, 'lastPage': last, 'total': len(items)}


def page(items, req, key='datas', **fields):
    """A list reply: the page of items under key, the paging fields beside it."""
    paged = page_of(items, req)
    reply = ok('查询成功', **fields)
    reply[key] = paged.pop('list')
    reply.update(paged)
    return reply


def find(kind, field, value):
    """The first record of DB[kind] whose field is value (None for an empty value or no match)."""
    for record in DB.get(kind, []):
        if value and record.get(field) == value:
            return record
    return None


def new_id():
    return uuid.uuid4().hex[:16]


def now(fmt='%Y-%m-%d %H:%M:%S'):
    return time.strftime(fmt, time.localtime())


def current_user(req):
    """The signed-in user, found by the token or userCode header the app sends."""
    token = req.headers.get('token', '')
    code = req.headers.get('userCode', '')
    for user in DB.get('users', []):
        if token and user.get('token') == token:
            return user
    for user in DB.get('users', []):
        if code and user.get('userCode') == code:
            return user
    return None


def base_url(req):
    return 'http://%s%s' % (req.headers.get('Host', '127.0.0.1'), PREFIX)


def file_url(req, file_id):
    return base_url(req) + 'files/' + file_id


def files_of(req, event_id):
    """URLs of the files uploaded for event_id, in upload order."""
    return [file_url(req, fid) for fid, f in FILES.items() if f['eventId'] == str(event_id)]


@route('file/upload')
def upload(req):
    event_id = req.form.get('eventId', '')
    stored = []
    for key, name, data in req.files:
        fid = new_id() + os.path.splitext(name)[1]
        FILES[fid] = {'name': name, 'data': data, 'eventId': event_id, 'cover': req.form.get('cover', 'N')}
        stored.append({'fileId': fid, 'fileName': name, 'fileOnlinePath': file_url(req, fid)})
    if not stored:
        return fail('没有文件')
    return ok('上传成功', datas=stored)


@route('files')
def download(req):
    f = FILES.get(req.tail())
    if f is None:
        return None
    ext = os.path.splitext(req.tail())[1].lower()
    kind = {'.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.apk':
            'application/vnd.android.package-archive'}.get(ext, 'application/octet-stream')
    return f['data'], kind


def seed():
    with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as fh:
        DB.clear()
        DB.update(json.load(fh))
    for path in sorted(os.listdir(HERE)):
        if path.startswith('api_') and path.endswith('.py'):
            importlib.import_module(path[:-3])


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            sys.stderr.write('stub: ' + fmt % args + '\n')

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        parts = urlsplit(self.path)
        if not parts.path.startswith(PREFIX):
            return self.send(404, b'{}', 'application/json')
        service = unquote(parts.path[len(PREFIX):])
        query = {k: v[-1] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length) if length else b''
        body, form, files = {}, {}, []
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/form-data'):
            msg = BytesParser(policy=policy.HTTP).parsebytes(
                b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + raw)
            for item in msg.iter_parts():
                name = item.get_param('name', header='content-disposition')
                data = item.get_payload(decode=True) or b''
                if item.get_filename():
                    files.append((name, item.get_filename(), data))
                else:
                    form[name] = data.decode('utf-8')
        elif raw:
            try:
                body = json.loads(raw.decode('utf-8'))
            except ValueError:
                body = {}
        req = Request(self.command, service, query, body, self.headers, form, files)
        names = [n for n in ROUTES if service == n or service.startswith(n + '/')]
        if not names:
            return self.send(200, json.dumps(fail('未知的服务：' + service), ensure_ascii=False).encode(), 'application/json')
        with LOCK:
            reply = ROUTES[max(names, key=len)](req)
        if reply is None:
            return self.send(404, b'{}', 'application/json')
        if isinstance(reply, tuple):
            return self.send(200, reply[0], reply[1])
        self.send(200, json.dumps(reply, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def send(self, code, data, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    sys.path.insert(0, HERE)
    sys.modules.setdefault('server', sys.modules[__name__])
    seed()
    httpd = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stub server on 127.0.0.1:%d' % port, flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    main()
