#!/usr/bin/env python3
# Stand-in for the museum's API server, which cannot be had here. Written from the app's callers
# (the readers of each answer in src/main/java), not from the real server. Every answer is
# computed from the request and data.json beside this file; images come from images/.
# Run: python3 stubs/api/server.py [port]   (default 8765, listens on 127.0.0.1 only)
import json
import math
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, 'images')
LANGS = ('pl', 'en')
MAPS = ('a0', 'a1', 'b0', 're0', 're1')
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
LOG = []  # form fields of every POST /log-data, oldest first


class NotFound(Exception):
    pass


def tr(value, lang):
    """Picks the language from every {"pl": .., "en": ..} pair inside value."""
    if isinstance(value, dict):
        if set(value) == set(LANGS):
            return tr(value[lang], lang)
        return dict((k, tr(v, lang)) for k, v in value.items())
    if isinstance(value, list):
        return [tr(v, lang) for v in value]
    return value


def num(text):
    if not text.isdigit():
        raise NotFound()
    return int(text)


def find(items, **keys):
    for item in items:
        if all(item[k] == v for k, v in keys.items()):
            return item
    raise NotFound()


def works_of(exposition_id):
    return [w for w in DATA['works'] if w['idExposition'] == exposition_id]


def partner_groups(groups, lang):
    return [{'name': tr(g['name'], lang), 'logos': g['logos']} for g in groups]


def list_item(e, lang):
    return {'id': e['id'], 'title': tr(e['title'], lang), 'description': tr(e['description'], lang),
            'image': e['image'], 'start_at': e['start_at'], 'finish_at': e['finish_at'],
            'artist_list': e['artist_list'],
            'partners': sum(len(g['logos']) for g in e['partners'])}


def exposition_detail(e, lang):
    mapids = []
    for w in works_of(e['id']):
        if w['mapid'] and w['mapid'] not in mapids:
            mapids.append(w['mapid'])
    return {'id': e['id'], 'title': tr(e['title'], lang), 'artist_list': e['artist_list'],
            'start_at': e['start_at'], 'finish_at': e['finish_at'], 'place': tr(e['place'], lang),
            'works': len(works_of(e['id'])), 'mapid': [{'mapid': m} for m in mapids],
            'content': tr(e['content'], lang), 'images': e['images'],
            'coordinators': e['coordinators'], 'curators': e['curators'],
            'description': tr(e['other_description'], lang)}


def work(w, lang):
    out = tr(w, lang)
    del out['posx'], out['posy']
    return out


def beacon(b, lang):
    out = {'is_works': b['is_works'], 'description': tr(b['description'], lang),
           'distance': b['distance'], 'beacon_id': b['beacon_id']}
    if b['is_works'] == 1:
        w = find(DATA['works'], id=b['works_id'])
        out.update({'exposition_title': tr(find(DATA['expositions'], id=w['idExposition'])['title'], lang),
                    'title': tr(w['title'], lang), 'idExposition': w['idExposition'],
                    'works_id': w['id']})
    else:
        out.update({'not_message': tr(b['not_message'], lang), 'not_title': tr(b['not_title'], lang),
                    'url': b['url']})
    return out


def answer(parts):
    """parts: the path after /api/, split on "/". Returns the JSON answer."""
    name, args = parts[0], parts[1:]
    ok = {'status': 'ok'}
    # Paths that take a language have it first; the others answer from the Polish data.
    langs = {'expositions', 'map-points', 'building', 'contact', 'localization', 'partners',
             'opening-hours', 'tickets', 'tours', 'news-list', 'all-new-beacons'}
    if name in langs:
        if not args or args[0] not in LANGS:
            raise NotFound()
        lang, args = args[0], args[1:]
    else:
        lang = 'pl'
    if name == 'expositions' and len(args) == 4:
        kind, per_page, page, offset = [num(a) for a in args]
        chosen = [e for e in DATA['expositions'] if e['type'] == kind][offset:]
        start = (page - 1) * per_page
        ok['exposition'] = [list_item(e, lang) for e in chosen[start:start + per_page]]
    elif name == 'exposition' and len(args) == 1:
        ok['exposition'] = exposition_detail(find(DATA['expositions'], id=num(args[0])), lang)
    elif name == 'works' and len(args) == 1:
        e = find(DATA['expositions'], id=num(args[0]))
        ok['exposition'] = [work(w, lang) for w in works_of(e['id'])]
    elif name == 'work' and len(args) == 2:
        ok['exposition'] = work(find(DATA['works'], id=num(args[0]), idExposition=num(args[1])), lang)
    elif name == 'map-points' and len(args) == 2 and args[0] in MAPS:
        exposition_id = num(args[1])
        if exposition_id != 0:
            find(DATA['expositions'], id=exposition_id)
        ok['data'] = [{'posx': w['posx'], 'posy': w['posy'], 'idExposition': w['idExposition'],
                       'id': w['id'], 'works': tr(w['title'], lang),
                       'title': tr(find(DATA['expositions'], id=w['idExposition'])['title'], lang)}
                      for w in DATA['works']
                      if w['mapid'] == args[0] and exposition_id in (0, w['idExposition'])]
    elif name == 'building' and not args:
        ok['content'] = tr(DATA['building'], lang)
    elif name == 'contact' and not args:
        return tr(DATA['contact'], lang)
    elif name == 'localization' and not args:
        ok['localization'] = tr(DATA['localization'], lang)
    elif name == 'partners' and not args:
        ok['content'] = {'logos': dict((g['name'], g['logos'])
                                       for g in partner_groups(DATA['partners'], lang))}
    elif name == 'exposition-partners' and len(args) == 1:
        ok['exposition'] = partner_groups(find(DATA['expositions'], id=num(args[0]))['partners'], lang)
    elif name == 'opening-hours' and not args:
        ok['content'] = tr(DATA['opening_hours'], lang)
    elif name == 'tickets' and not args:
        ok['content'] = tr(DATA['tickets'], lang)
    elif name == 'tours' and not args:
        ok['content'] = tr(DATA['tours'], lang)
    elif name == 'news-list' and len(args) == 2:
        page, count = num(args[0]), num(args[1])
        if count == 0:
            raise NotFound()
        news = DATA['news']
        ok['total_page'] = int(math.ceil(len(news) / float(count)))
        ok['news'] = [dict((k, tr(n[k], lang)) for k in ('id', 'title', 'description', 'updated_at', 'image'))
                      for n in news[(page - 1) * count:page * count]]
    elif name == 'news' and len(args) == 1:
        n = find(DATA['news'], id=num(args[0]))
        ok['news'] = dict((k, tr(n[k], lang))
                          for k in ('id', 'title', 'content', 'updated_at', 'permalink', 'images'))
    elif name == 'check-beacon' and len(args) == 4 and args[3] in LANGS:
        minor, major = num(args[0]), num(args[1])
        for b in DATA['beacons']:
            if b['minor'] == minor and b['major'] == major and b['uuid'].upper() == args[2].upper():
                ok['beacon'] = beacon(b, args[3])
                return ok
        return {'status': 'not_found'}
    elif name == 'all-new-beacons' and not args:
        ok['beacons'] = []
        for b in DATA['beacons']:
            ok['beacons'].append(dict(beacon(b, lang), minor=b['minor']))
    else:
        raise NotFound()
    return ok


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, content_type='application/json; charset=utf-8'):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split('/') if p]
        try:
            if parts == ['image']:
                name = os.path.basename(parse_qs(url.query).get('file', [''])[0])
                path = os.path.join(IMAGES, name)
                if not name or not os.path.isfile(path):
                    raise NotFound()
                with open(path, 'rb') as image:
                    self.send(200, image.read(), mimetypes.guess_type(name)[0] or 'application/octet-stream')
            elif parts == ['log-data']:
                self.send(200, LOG)
            elif len(parts) > 1 and parts[0] == 'api':
                body = answer(parts[1:])
                self.send(404 if body.get('status') == 'not_found' else 200, body)
            else:
                raise NotFound()
        except NotFound:
            self.send(404, {'status': 'error'})

    def do_POST(self):
        if urlsplit(self.path).path != '/log-data':
            self.send(404, {'status': 'error'})
            return
        length = int(self.headers.get('Content-Length') or 0)
        form = parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True)
        LOG.append(dict((k, v[0]) for k, v in form.items()))
        self.send(200, {'status': 'ok'})


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
