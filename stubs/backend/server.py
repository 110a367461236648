#!/usr/bin/env python3
"""Stand-in for the app's PHP backend (market/market/API_NEW/*.php, Payment/confirm.php and the media
stores), which cannot be had here. Follows shared/backend-contract.md. Python 3 standard library only:
data in SQLite, seeded from seed.json beside this file; seed media in media/, uploads beside the db.
Usage: server.py [--host 127.0.0.1] [--port 80] [--db PATH] [--fresh]   (env BACKEND_DB sets the db)"""
import argparse, email.parser, email.policy, html, json, mimetypes, os, random, re, shutil, sqlite3, sys, threading, traceback
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
SEED_MEDIA = os.path.join(HERE, 'media')
FMT = '%Y-%m-%d %H:%M:%S'
KINDS = {'category_icon', 'subcategory_icon', 'leaf_subcategory_icon', 'advertisement_video', 'offers_images', 'bottembanner', 'homebanner'}
CATALOGUE = ['countries', 'categories', 'plans', 'banners', 'offers']
SCHEMA = """
CREATE TABLE countries(country_id INTEGER PRIMARY KEY, name_en TEXT, name_ar TEXT, currency TEXT, phone_code TEXT);
CREATE TABLE categories(cat_id INTEGER PRIMARY KEY, parent_id TEXT, as_leaf TEXT, icon TEXT, category_name_en TEXT,
  category_name_ar TEXT, type_of TEXT, cat_lock_unlock TEXT, sort INTEGER);
CREATE TABLE plans(plan_id INTEGER PRIMARY KEY, plan_name TEXT, plan_credit INTEGER, plan_type TEXT, plan_amount_ind TEXT,
  plan_amount_comp TEXT, country_id TEXT, active TEXT, sort INTEGER);
CREATE TABLE banners(b_id INTEGER PRIMARY KEY, banner_type TEXT, country_id TEXT, cat_id TEXT, sub_cat_id TEXT,
  banner_image TEXT, click_url TEXT, phone TEXT, active TEXT);
CREATE TABLE offers(offers_id INTEGER PRIMARY KEY, country_id TEXT, offers_image TEXT, offers_url TEXT, title TEXT,
  phone TEXT, active TEXT, sort INTEGER);
CREATE TABLE settings(key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE users(id INTEGER PRIMARY KEY, fname TEXT, lname TEXT, email TEXT, mobile_no TEXT, password TEXT, user_type TEXT,
  user_status TEXT, verification_code TEXT, notification TEXT, token TEXT DEFAULT '', device_type TEXT DEFAULT '',
  free_credit INTEGER DEFAULT 0, buy_credit INTEGER DEFAULT 0, auction_credit INTEGER DEFAULT 0,
  free_credit_auction INTEGER DEFAULT 0, user_vip TEXT DEFAULT '0', created TEXT);
CREATE TABLE ads(adv_id INTEGER PRIMARY KEY, user_id INTEGER, country_id TEXT, title TEXT, description TEXT, images TEXT,
  video TEXT DEFAULT '', category_id TEXT, sub_cat_id TEXT, leaf_cat_id TEXT, price TEXT, ad_type TEXT, type_of_post TEXT,
  mobile_no TEXT, ad_status TEXT DEFAULT '1', views INTEGER DEFAULT 0, created TEXT);
CREATE TABLE favourites(user_id INTEGER, adv_id INTEGER, created TEXT);
CREATE TABLE bids(bid_id INTEGER PRIMARY KEY, adv_id INTEGER, user_id INTEGER, amount INTEGER, created TEXT);
CREATE TABLE chats(id INTEGER PRIMARY KEY, from_user_id INTEGER, to_user_id INTEGER, adv_id TEXT, message TEXT,
  status TEXT DEFAULT '0', created TEXT);
CREATE TABLE reports(id INTEGER PRIMARY KEY, your_id TEXT, adv_id INTEGER, reason TEXT, created TEXT);
CREATE TABLE purchases(cr_id INTEGER PRIMARY KEY, user_id INTEGER, plan_id INTEGER, credit INTEGER, price TEXT,
  credit_type TEXT, start_date TEXT, end_date TEXT);
CREATE TABLE payments(id INTEGER PRIMARY KEY, user_id TEXT, plan_id TEXT, user_type TEXT, country_id TEXT, amount TEXT,
  result TEXT, created TEXT);
CREATE TABLE sms_outbox(id INTEGER PRIMARY KEY, mobile_no TEXT, text TEXT, created TEXT);
"""
CON = None
LOCK = threading.Lock()
UPLOADS = ''
API = {}


def q(sql, *a):
    return [dict(r) for r in CON.execute(sql, a)]


def q1(sql, *a):
    r = CON.execute(sql, a).fetchone()
    return dict(r) if r else None


def ex(sql, *a):
    return CON.execute(sql, a).lastrowid


def insert(table, row):
    cols = [c for c in row if re.fullmatch(r'\w+', c)]
    return ex(f"INSERT INTO {table}({','.join(cols)}) VALUES({','.join('?' * len(cols))})", *[row[c] for c in cols])


def now():
    return datetime.now(timezone.utc).replace(tzinfo=None, microsecond=0)


def ts(d=None):
    return (d or now()).strftime(FMT)


def tz(p):
    m = re.fullmatch(r'([+\- ])(\d\d):(\d\d)', p['my_timezone'])
    d = timedelta(hours=int(m[2]), minutes=int(m[3])) if m else timedelta(0)
    return -d if m and m[1] == '-' else d


def shift(t, off):
    try:
        return (datetime.strptime(t, FMT) + off).strftime(FMT)
    except (TypeError, ValueError):
        return s(t)


def s(v):
    return '' if v is None else str(v)


DIGITS = {**{0x660 + i: str(i) for i in range(10)}, **{0x6F0 + i: str(i) for i in range(10)}}


def mob(v):
    return re.sub(r'[^0-9]', '', v.translate(DIGITS))


def err(m, **kw):
    return {'status': '0', 'msg': m, 'message': m, **kw}


def ok(m='Success', **kw):
    return {'status': '1', 'msg': m, 'message': m, **kw}


NONE = 'No record found'


def user(uid):
    return q1("SELECT * FROM users WHERE id=?", uid) if uid.strip() else None


def setting(k):
    r = q1("SELECT value FROM settings WHERE key=?", k)
    return r['value'] if r else '0'


def sms(mobile, text):
    insert('sms_outbox', {'mobile_no': mobile, 'text': text, 'created': ts()})
    print(f"SMS to {mobile}: {text}", file=sys.stderr, flush=True)


def api(*names):
    def reg(fn):
        for n in names:
            API[n] = fn
        return fn
    return reg


# ---- accounts (§2.1)

def udata(u):
    return {'id': s(u['id']), 'fname': u['fname'], 'lname': u['lname'], 'email': u['email'], 'mobile_no': u['mobile_no'],
            'password1': u['password'], 'notification': u['notification'], 'user_type': u['user_type'],
            'user_status': '1' if u['user_status'] == '1' else '0', 'verification_code': ''}  # the code goes by SMS only


@api('get_user_login.php')
def login(p, f):
    m = mob(p['mobile_no'])
    u = q1("SELECT * FROM users WHERE mobile_no=? AND password=?", m, p['password']) if m else None
    if not u:
        return err('Invalid mobile number or password')
    if u['user_status'] == '2':
        return err('Account blocked')
    ex("UPDATE users SET token=?, device_type=? WHERE id=?", p['token'], p['device_type'], u['id'])
    return ok('Login successful', Get_user_data=[udata(u)])


@api('update_activedata.php')
def activate(p, f):
    u = user(p['id'])
    if not u or u['user_status'] == '2':
        return err('Unknown user' if not u else 'Account blocked', updated_status='0')
    if u['user_status'] == '1' or p['verification_code'].strip() == u['verification_code']:
        ex("UPDATE users SET user_status='1' WHERE id=?", u['id'])
        return ok('Account activated', updated_status='1')
    return {**err('Incorrect verification code', updated_status='2'), 'status': '2'}


@api('new_register.php')
def register(p, f):
    m, email = mob(p['mobile_no']), p['email'].strip()
    if not p['fname'].strip() or not m or not p['password']:
        return err('Name, mobile number and password are required')
    if email and q1("SELECT id FROM users WHERE email=?", email):
        return {**err('Email already registered'), 'status': '2'}
    if q1("SELECT id FROM users WHERE mobile_no=?", m):
        return {**err('Mobile number already registered'), 'status': '4'}
    code = ''.join(random.choice('0123456789') for _ in range(int(setting('code_length'))))
    uid = insert('users', {'fname': p['fname'].strip(), 'lname': p['lname'].strip(), 'email': email, 'mobile_no': m,
                           'password': p['password'], 'user_type': 'admin' if p['user_type'] == 'admin' else 'user',
                           'user_status': '0', 'verification_code': code, 'notification': '1', 'user_vip': '0', 'created': ts(),
                           **{k: int(setting(k)) for k in ('free_credit', 'free_credit_auction', 'buy_credit', 'auction_credit')}})
    sms(m, f"Your verification code is {code}")
    return ok('Registered, verification code sent', user_id=s(uid))


@api('forgot_password.php')
def forgot(p, f):
    email, m = p['email'].strip(), mob(p['mobile_no'])
    u = q1("SELECT * FROM users WHERE email=?", email) if email else q1("SELECT * FROM users WHERE mobile_no=?", m) if m else None
    if not u:
        return {**err('Mobile number not registered'), 'status': '2'}
    sms(u['mobile_no'], f"Your password is {u['password']}")
    return ok('Password sent by SMS')


@api('logout.php')
def logout(p, f):
    if p['token']:
        ex("UPDATE users SET token='' WHERE id=? AND token=?", p['login_user_id'], p['token'])
    return ok('Logged out')


@api('user_profile_update.php')
def profile_update(p, f):
    u, m, email = user(p['user_id']), mob(p['mobile_no']), p['email'].strip()
    if not u or not p['fname'].strip():
        return err('Unknown user or empty name')
    if not m or q1("SELECT id FROM users WHERE mobile_no=? AND id<>?", m, u['id']):
        return err('Mobile number already registered')
    if email and q1("SELECT id FROM users WHERE email=? AND id<>?", email, u['id']):
        return err('Email already registered')
    ex("UPDATE users SET fname=?, lname=?, email=?, mobile_no=?, password=? WHERE id=?", p['fname'].strip(),
       p['lname'].strip(), email, m, p['password'] or u['password'], u['id'])
    return ok('Profile updated')


@api('notification_status_change.php')
def notification(p, f):
    u = user(p['user_id'])
    if not u or p['current_status'] not in ('0', '1'):
        return err('Unknown user or status')
    ex("UPDATE users SET notification=? WHERE id=?", p['current_status'], u['id'])
    return ok('Notification setting saved')


# ---- catalogue (§2.2, §2.8)

CAT_KEYS = ('cat_id', 'parent_id', 'icon', 'category_name_en', 'category_name_ar', 'type_of', 'cat_lock_unlock', 'as_leaf')


@api('get_category.php')
def categories(p, f):
    rows = q("SELECT * FROM categories ORDER BY sort, cat_id")
    return ok(Get_category_data=[{k: s(r[k]) for k in CAT_KEYS} for r in rows])


@api('get_country.php')
def countries(p, f):
    return ok(Get_country_data=[{'country_id': s(r['country_id']), 'country_name_en': r['name_en'], 'country_name_ar': r['name_ar'],
                                 'currency': r['currency'], 'phone_code': r['phone_code']} for r in q("SELECT * FROM countries ORDER BY country_id")])


def banner_out(b):
    return {'b_id': s(b['b_id']), 'banner_image': b['banner_image'], 'click_url': b['click_url'], 'phone': b['phone'],
            'cat_id': b['cat_id'], 'sub_cat_id': b['sub_cat_id']}


@api('get_banner.php')
def banner(p, f):
    rows = q("SELECT * FROM banners WHERE active='1' AND banner_type=? AND country_id IN (?, '0')", p['banner_type'], p['country_id'])
    random.shuffle(rows)
    if p['banner_type'] == 'bottem':
        c, sc = p['cat_id'], p['sub_cat_id']

        def rank(b):
            if b['cat_id'] and b['cat_id'] == c and b['sub_cat_id'] and b['sub_cat_id'] == sc:
                return 0
            if b['cat_id'] and b['cat_id'] == c and not b['sub_cat_id']:
                return 1
            return 2 if not b['cat_id'] and not b['sub_cat_id'] else 3
        rows = sorted((b for b in rows if rank(b) < 3), key=rank)
    return ok(Get_banner_data=[banner_out(b) for b in rows]) if rows else err('No banner found')


@api('get_offers.php')
def offers(p, f):
    rows = q("SELECT * FROM offers WHERE active='1' AND country_id IN (?, '0') ORDER BY sort, offers_id", p['country_id'])
    keys = ('offers_id', 'country_id', 'offers_image', 'offers_url', 'title', 'phone')
    return ok(Get_offers_data=[{k: s(r[k]) for k in keys} for r in rows]) if rows else err('No offers found')


# ---- ad lists (§1.1, §2.3)

ADS = """SELECT a.*, u.email AS user_email, u.mobile_no AS user_mobile, u.fname AS post_by_fname, u.lname AS post_by_lname
FROM ads a JOIN users u ON u.id=a.user_id WHERE a.ad_status='1' """


def post_rows(ads, p, bids=False):
    off, C = tz(p), {s(c['cat_id']): c for c in q("SELECT * FROM categories")}
    fav = {r['adv_id'] for r in q("SELECT adv_id FROM favourites WHERE user_id=?", p['user_id'])} if p['user_id'] else set()
    out = []
    for a in ads:
        r = {k: s(v) for k, v in a.items()}
        c, sc = C.get(a['category_id'], {}), C.get(a['sub_cat_id'], {})
        r.update(country_ids=r['country_id'], ad_created_date=r['created'], ad_created_date_new=shift(a['created'], off),
                 youlike='1' if a['adv_id'] in fav else '0', category_name_en=c.get('category_name_en', ''),
                 category_name_ar=c.get('category_name_ar', ''), category_name_en_sub=sc.get('category_name_en', ''),
                 category_name_ar_sub=sc.get('category_name_ar', ''))
        if bids:
            r['bid_data'] = [{'user_name': f"{b['fname']} {b['lname']}", 'amount_bids': s(b['amount']),
                              'bid_created_date': shift(b['created'], off)}
                             for b in q("SELECT b.*, u.fname, u.lname FROM bids b JOIN users u ON u.id=b.user_id "
                                        "WHERE b.adv_id=? ORDER BY b.amount DESC, b.created", a['adv_id'])]
        out.append(r)
    return out


def adv_banners(country, cat=None):
    rows = q("SELECT * FROM banners WHERE active='1' AND banner_type='bottem' AND country_id IN (?, '0') "
             "AND (cat_id='' OR cat_id=?)", country, cat or None)
    random.shuffle(rows)
    return [{k: s(b[k]) for k in ('b_id', 'banner_image', 'click_url')} for b in rows]


@api('get_post_data.php')
def post_data(p, f):
    sql, a = ADS + "AND a.country_id=? AND a.type_of_post=? AND a.category_id=?", [p['country_id'], p['type_of_post'], p['category_id']]
    if p['sub_cat_id']:
        sql, a = sql + " AND a.sub_cat_id=?", a + [p['sub_cat_id']]
    if p['leaf_sub_category_id']:
        sql, a = sql + " AND a.leaf_cat_id=?", a + [p['leaf_sub_category_id']]
    rows = q(sql + " ORDER BY a.created DESC, a.adv_id DESC", *a)
    if not rows:
        return err(NONE)
    return ok(Get_post_data=post_rows(rows, p), Get_adv_banner_data=adv_banners(p['country_id'], p['category_id']))


@api('get_auction_post_data.php')
def auction_data(p, f):
    rows = q(ADS + "AND a.ad_type='auction' AND a.country_id=? ORDER BY a.created DESC, a.adv_id DESC", p['country_id'])
    if not rows:
        return err(NONE)
    return ok(Get_auction_post_data=post_rows(rows, p, True), Get_adv_banner_data=adv_banners(p['country_id']))


@api('get_favorite.php')
def favourites(p, f):
    rows = q(ADS.replace("WHERE", "JOIN favourites v ON v.adv_id=a.adv_id WHERE") + "AND v.user_id=? AND a.country_id=? "
             "ORDER BY v.created DESC, v.rowid DESC", p['user_id'], p['country_id']) if p['user_id'] else []
    if not rows:
        return err(NONE)
    return ok(Get_favorite_data=post_rows(rows, p), Get_adv_banner_data=adv_banners(p['country_id']))


@api('my_get_post_data.php')
def my_posts(p, f):
    rows = q(ADS + "AND a.user_id=? ORDER BY a.created DESC, a.adv_id DESC", p['user_id']) if p['user_id'] else []
    return ok(Get_post_data=post_rows(rows, p)) if rows else err(NONE)


@api('get_search_post_data.php')
def search(p, f):
    t = p['search_data'].strip()
    if not t:
        return err('Enter a search text')
    like = '%' + re.sub(r'([\\%_])', r'\\\1', t) + '%'
    names = "SELECT cat_id FROM categories WHERE category_name_en LIKE ?1 ESCAPE '\\' OR category_name_ar LIKE ?1 ESCAPE '\\'"
    rows = q(ADS + f"AND (a.title LIKE ?1 ESCAPE '\\' OR a.description LIKE ?1 ESCAPE '\\' "
             f"OR a.category_id IN ({names}) OR a.sub_cat_id IN ({names}) OR a.leaf_cat_id IN ({names})) "
             "ORDER BY a.created DESC, a.adv_id DESC", like)
    return ok(Get_post_data=post_rows(rows, p)) if rows else err(NONE)


# ---- ad actions (§2.4, §2.5)

def indexed(d, name):
    ks = sorted((int(m[1] or 0), k) for k in d if (m := re.fullmatch(re.escape(name) + r'\[(\d*)\]', k)))
    return [d[k] for _, k in ks]


def keep(kind, name, data):
    os.makedirs(os.path.join(UPLOADS, kind), exist_ok=True)
    with open(os.path.join(UPLOADS, kind, name), 'wb') as fh:
        fh.write(data)


def save_photos(adv_id, files, start):
    names = []
    for i, (_, data) in enumerate(files):
        ext = 'png' if data[:4] == b'\x89PNG' else 'gif' if data[:4] == b'GIF8' else 'jpg'
        n = f"{adv_id}_{start + i}_{random.getrandbits(32):08x}.{ext}"
        keep('advertisement_photo/big', n, data)
        keep('advertisement_photo/small', n, data)
        names.append(n)
    return names


def save_video(adv_id, f):
    v = f.get('video_file')
    if not v or not v[1]:
        return None
    n = f"{adv_id}_{random.getrandbits(32):08x}.mp4"
    keep('advertisement_video', n, v[1])
    return n


def check_fields(p, auction):
    for k in ('title', 'category_id', 'description', 'price'):
        if not p[k].strip():
            return f"{k} is required"
    if auction and not re.fullmatch(r'[0-9]+', p['price'].strip()):
        return 'Auction price must be a whole number'


@api('add_advertisement.php')
def add_ad(p, f):
    u, photos = user(p['user_id']), indexed(f, 'photo')[:4]
    auction = p['flag'] == 'auction' or p['ad_type'] == 'auction'
    e = 'Unknown user' if not u else check_fields(p, auction)
    e = e or (None if p['country_id'] in [str(i) for i in range(1, 9)] else 'Unknown country')
    e = e or (None if photos else 'At least one photo is required')
    if e:
        return err(e)
    sub, leaf_txt = p['sub_category_id'].strip(), p['leaf_sub_category_id'].strip()
    leaf = q1("SELECT cat_id FROM categories WHERE as_leaf='1' AND cat_id=? AND parent_id=?", leaf_txt, sub) if leaf_txt else None
    leaf = leaf or (q1("SELECT cat_id FROM categories WHERE as_leaf='1' AND (category_name_en=?1 OR category_name_ar=?1) "
                       "ORDER BY parent_id<>?2, sort", leaf_txt, sub) if leaf_txt else None)
    if u['user_vip'] != '1':
        col = {'free': 'free_credit', 'buy': 'buy_credit'}.get(p['flag'])
        if p['flag'] == 'auction':
            col = 'free_credit_auction' if u['free_credit_auction'] > 0 else 'auction_credit'
        if not col or u[col] <= 0:
            return err('Not enough credit')
        ex(f"UPDATE users SET {col}={col}-1 WHERE id=?", u['id'])
    aid = insert('ads', {'user_id': u['id'], 'country_id': p['country_id'], 'title': p['title'].strip(),
                         'description': p['description'].strip(), 'images': '', 'category_id': p['category_id'].strip(),
                         'sub_cat_id': sub, 'leaf_cat_id': s(leaf and leaf['cat_id']), 'price': p['price'].strip(),
                         'ad_type': 'auction' if auction else 'sale',
                         'type_of_post': p['type_of_post'] if p['type_of_post'] in ('user', 'admin') else u['user_type'],
                         'mobile_no': mob(p['mobile_no']), 'ad_status': '1', 'created': ts()})
    ex("UPDATE ads SET images=?, video=? WHERE adv_id=?", ','.join(save_photos(aid, photos, 0)), save_video(aid, f) or '', aid)
    u = user(s(u['id']))
    return ok('Advertisement added', adv_id=s(aid), free_credit=s(u['free_credit']), buy_credit=s(u['buy_credit']),
              auction_credit=s(u['auction_credit']))


@api('update_advertisement.php')
def update_ad(p, f):
    a = q1("SELECT * FROM ads WHERE adv_id=? AND ad_status='1'", p['adv_id']) if p['adv_id'] else None
    if not a or s(a['user_id']) != p['user_id']:
        return err('Advertisement not found')
    e = check_fields(p, a['ad_type'] == 'auction')
    if e:
        return err(e)
    cur, kept = a['images'].split(','), []
    for n in indexed(p, 'old_photo'):
        if n.strip() in cur and n.strip() not in kept:
            kept.append(n.strip())
    new = indexed(f, 'photo')[:4 - len(kept)]
    if not kept and not new:
        return err('At least one photo is required')
    images = kept + save_photos(a['adv_id'], new, len(cur))
    ex("UPDATE ads SET title=?, category_id=?, sub_cat_id=?, description=?, price=?, images=?, video=? WHERE adv_id=?",
       p['title'].strip(), p['category_id'].strip(), p['sub_category_id'].strip(), p['description'].strip(),
       p['price'].strip(), ','.join(images), save_video(a['adv_id'], f) or a['video'], a['adv_id'])
    return ok('Advertisement updated')


@api('delete_adv.php')
def delete_ad(p, f):
    if not p['adv_id'] or not q1("SELECT adv_id FROM ads WHERE adv_id=? AND user_id=? AND ad_status='1'", p['adv_id'], p['user_id']):
        return err('Advertisement not found')
    ex("UPDATE ads SET ad_status='0' WHERE adv_id=?", p['adv_id'])
    return ok('Advertisement deleted')


@api('favorite_user_post.php')
def fav_toggle(p, f):
    a = q1("SELECT adv_id FROM ads WHERE adv_id=?", p['advs_id']) if p['advs_id'] else None
    u = user(p['user_id'])
    if not u or not a:
        return err('Unknown user or advertisement')
    if CON.execute("DELETE FROM favourites WHERE user_id=? AND adv_id=?", (u['id'], a['adv_id'])).rowcount:
        return ok('Sussesfully Removed')
    insert('favourites', {'user_id': u['id'], 'adv_id': a['adv_id'], 'created': ts()})
    return ok('Sussesfully Added')


@api('report_abuse.php')
def report(p, f):
    if not p['advs_ids'] or not q1("SELECT adv_id FROM ads WHERE adv_id=?", p['advs_ids']):
        return err('Advertisement not found')
    insert('reports', {'your_id': p['your_id'], 'adv_id': p['advs_ids'], 'reason': p['reason'], 'created': ts()})
    return ok('Report received')


@api('update_count.php')
def count(p, f):
    if p['adv_id']:
        ex("UPDATE ads SET views=views+1 WHERE adv_id=?", p['adv_id'])
    return {'status': '1'}


@api('insertauctionbid.php')
def bid(p, f):
    u = user(p['user_id'])
    a = q1("SELECT * FROM ads WHERE adv_id=? AND ad_status='1' AND ad_type='auction'", p['advs_id']) if p['advs_id'] else None
    if not u or not a:
        return err('Auction not found')
    if now() >= datetime.strptime(a['created'], FMT) + timedelta(hours=48):
        return {**err('Auction expired'), 'status': '3'}
    if a['user_id'] == u['id']:
        return err('You cannot bid on your own ad')
    amt = p['amount_bids'].strip()
    if not re.fullmatch(r'[0-9]+', amt) or (re.fullmatch(r'[0-9]+', a['price']) and int(amt) < int(a['price'])):
        return err('The offer must be a whole number not below the price')
    b = q1("SELECT bid_id FROM bids WHERE adv_id=? AND user_id=?", a['adv_id'], u['id'])
    if b:
        ex("UPDATE bids SET amount=?, created=? WHERE bid_id=?", int(amt), ts(), b['bid_id'])
        return {**ok('Offer updated'), 'status': '2'}
    insert('bids', {'adv_id': a['adv_id'], 'user_id': u['id'], 'amount': int(amt), 'created': ts()})
    return ok('Offer added')


@api('get_auctionbid.php')
def bids(p, f):
    rows = q("SELECT b.bid_id, b.user_id AS users_ids, b.adv_id AS advs_id, b.amount AS amount_bids, u.fname, u.lname, u.email, "
             "u.mobile_no FROM bids b JOIN users u ON u.id=b.user_id WHERE b.adv_id=? ORDER BY b.amount DESC, b.created",
             p['advs_id'])
    return ok(Get_auction_bid_data=[{k: s(v) for k, v in r.items()} for r in rows]) if rows else err('No offers yet')


# ---- credits, plans, payment (§2.6)

def credit_block(u):
    c = {k: s(u[k]) for k in ('buy_credit', 'auction_credit', 'free_credit', 'free_credit_auction', 'user_vip')}
    return [dict(c, free_auction_credit=c['free_credit_auction']) for _ in range(5)]


def plan_out(r):
    return {k: s(r[k]) for k in ('plan_id', 'plan_name', 'plan_credit', 'plan_type', 'plan_amount_ind', 'plan_amount_comp', 'country_id')}


@api('check_credit.php')
def check_credit(p, f):
    u = user(p['user_id'])
    return ok(get_credit_data=credit_block(u)) if u else err('Unknown user')


@api('get_plan.php')
def plans(p, f):
    return ok(Get_plan_data=[plan_out(r) for r in q("SELECT * FROM plans WHERE active='1' ORDER BY sort, plan_id")])


@api('get_user_buy_history.php')
def buy_history(p, f):
    u, off = user(p['user_id']), tz(p)
    pl = q("SELECT * FROM plans WHERE active='1' AND country_id IN (?, '0') ORDER BY sort, plan_id", p['country_id'])
    rows = q("SELECT * FROM purchases WHERE user_id=? ORDER BY start_date DESC, cr_id DESC", u['id']) if u else []
    cur = [{'cr_id': s(r['cr_id']), 'user_id': s(r['user_id']), 'credit': s(r['credit']), 'start_date': r['start_date'],
            'end_date': r['end_date'], 'credit_type': r['credit_type'], 'new_start_date_user': shift(r['start_date'], off),
            'new_end_date_user': shift(r['end_date'], off)} for r in rows if r['end_date'] >= ts()]
    hist = [{'id': s(r['cr_id']), 'user_id': s(r['user_id']), 'credit': s(r['credit']), 'price': r['price'],
             'start_date': r['start_date'], 'end_date': r['end_date'], 'credit_type': r['credit_type'],
             'new_start_date': shift(r['start_date'], off), 'new_end_date': shift(r['end_date'], off)} for r in rows]
    return ok(Get_plan_data=[plan_out(r) for r in pl], Get_user_buy=cur, Get_user_buy_history=hist,
              get_credit_data=credit_block(u) if u else [])


@api('Payment/confirm.php')
def confirm(p, f):
    pl, u = q1("SELECT * FROM plans WHERE plan_id=?", p['plan_id']) if p['plan_id'] else None, user(p['user_id'])
    amount = (pl['plan_amount_comp'] if p['user_type'] == 'admin' else pl['plan_amount_ind']) if pl else ''
    insert('payments', {'user_id': p['user_id'], 'plan_id': p['plan_id'], 'user_type': p['user_type'],
                        'country_id': p['country_id'], 'amount': amount, 'result': 'unpaid', 'created': ts()})
    e = html.escape
    body = (f"<p>Plan: {e(pl['plan_name'])}</p><p>Credits: {pl['plan_credit']}</p><p>Amount: {e(amount)} kd</p>"
            f"<h2 id='result'>unpaid</h2><p>No payment service is connected; no credits were added.</p>"
            if pl and u else "<h2 id='result'>unpaid &ndash; unknown plan</h2>")
    page = f"<!DOCTYPE html><html><head><meta charset='utf-8'><title>Payment</title></head><body><h1>Payment</h1>{body}</body></html>"
    return page.encode('utf-8'), 'text/html; charset=utf-8'


# ---- chat (§2.7, §2.8)

@api('chat_details.php')
def chat(p, f):
    a, b, adv = p['from_user_id'], p['to_user_id'], p['adv_id']
    rows = q("SELECT c.*, u.fname FROM chats c LEFT JOIN users u ON u.id=c.from_user_id WHERE c.adv_id=?1 AND "
             "((c.from_user_id=?2 AND c.to_user_id=?3) OR (c.from_user_id=?3 AND c.to_user_id=?2)) ORDER BY c.created, c.id",
             adv, a, b)
    ex("UPDATE chats SET status='1' WHERE adv_id=? AND from_user_id=? AND to_user_id=?", adv, b, a)
    return {'status': '1', 'Get_chat_details': [
        {'id': s(r['id']), 'from_user_id': s(r['from_user_id']), 'to_user_id': s(r['to_user_id']), 'message': r['message'],
         'adv_id': s(r['adv_id']), 'status': r['status'], 'chat_created_date': r['created'], 'fname': s(r['fname'])} for r in rows]}


@api('insert_chat_data.php')
def send_chat(p, f):
    a, b, m = user(p['from_user_id']), user(p['to_user_id']), p['message'].strip()
    if not a or not b or a['id'] == b['id'] or not m:
        return err('Message not sent')
    insert('chats', {'from_user_id': a['id'], 'to_user_id': b['id'], 'adv_id': p['adv_id'], 'message': m, 'status': '0', 'created': ts()})
    return ok('Message sent')


@api('chat_details_product.php')
def chat_list(p, f):
    me, seen, out = user(p['user_id']), set(), []
    for r in q("SELECT * FROM chats WHERE from_user_id=?1 OR to_user_id=?1 ORDER BY created DESC, id DESC", me['id']) if me else []:
        other = r['to_user_id'] if r['from_user_id'] == me['id'] else r['from_user_id']
        if (other, r['adv_id']) in seen:
            continue
        seen.add((other, r['adv_id']))
        o = q1("SELECT fname, lname FROM users WHERE id=?", other) or {'fname': '', 'lname': ''}
        a = q1("SELECT title, images FROM ads WHERE adv_id=?", r['adv_id']) or {'title': '', 'images': ''}
        unread = q1("SELECT COUNT(*) n FROM chats WHERE adv_id=? AND from_user_id=? AND to_user_id=? AND status='0'",
                    r['adv_id'], other, me['id'])['n']
        out.append({'from_user_id': s(me['id']), 'to_user_id': s(other), 'adv_id': s(r['adv_id']), 'fname': o['fname'],
                    'lname': o['lname'], 'message': r['message'], 'chat_created_date': r['created'], 'title': a['title'],
                    'images': a['images'], 'unread': s(unread)})
    return ok(Get_chat_details=out) if out else err(NONE)


# ---- HTTP

class P(dict):
    def __missing__(self, k):
        return ''


class Handler(BaseHTTPRequestHandler):
    server_version = 'BackendStub/1'

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_HEAD(self):
        self.route(head=True)

    def body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            data = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                data += self.rfile.read(n + 2)[:n] if n else b''
                if not n:
                    while self.rfile.readline().strip():
                        pass
                    return data
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def params(self, query):
        p, files = P(), {}
        for k, v in parse_qs(query, keep_blank_values=True, encoding='utf-8', errors='replace').items():
            p[k] = v[0]
        if self.command != 'POST':
            return p, files
        ct, data = self.headers.get('Content-Type', ''), self.body()
        if ct.lower().startswith('multipart/'):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(b'Content-Type: ' + ct.encode('latin-1') + b'\r\n\r\n' + data)
            for part in msg.iter_parts():
                name, payload = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
                if name is None:
                    continue
                if part.get_filename() is not None:
                    files[name] = (part.get_filename(), payload)
                else:
                    p[name] = payload.decode(part.get_content_charset() or 'utf-8', 'replace')
        else:
            for k, v in parse_qs(data.decode('utf-8', 'replace'), keep_blank_values=True).items():
                p[k] = v[0]
        return p, files

    def route(self, head=False):
        u = urlsplit(self.path)
        path = unquote(u.path)
        name = next((n for n in API if path.endswith('/' + n)), None)
        if not name:
            return self.media(path, head)
        try:
            p, files = self.params(u.query)
            with LOCK:
                try:
                    res = API[name](p, files)
                    CON.commit()
                except Exception:
                    CON.rollback()
                    raise
        except Exception:
            traceback.print_exc()
            return self.send(500, json.dumps(err('Server error')).encode(), 'application/json')
        if isinstance(res, tuple):
            return self.send(200, *res, head=head)
        self.send(200, json.dumps(res, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8', head=head)

    def send(self, code, data, ctype, head=False, extra=()):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def media(self, path, head):
        parts = path.split('/')
        if len(parts) >= 3 and parts[-3] == 'advertisement_photo' and parts[-2] in ('big', 'small'):
            kind = 'advertisement_photo/' + parts[-2]
        else:
            kind = parts[-2] if len(parts) >= 2 and parts[-2] in KINDS else None
        fn = parts[-1]
        paths = [os.path.join(UPLOADS, kind, fn), os.path.join(SEED_MEDIA, kind.split('/')[0], fn)] if kind and \
            re.fullmatch(r'[A-Za-z0-9_-][A-Za-z0-9._-]*', fn) else []
        fp = next((x for x in paths if os.path.isfile(x)), None)
        if not fp:
            return self.send(404, b'Not found', 'text/plain', head)
        size, start, code = os.path.getsize(fp), 0, 200
        end, extra = size - 1, [('Accept-Ranges', 'bytes')]
        m = re.fullmatch(r'bytes=(\d*)-(\d*)', self.headers.get('Range', '').strip())
        if m and (m[1] or m[2]):
            start, end = (int(m[1]), min(int(m[2]), size - 1) if m[2] else size - 1) if m[1] else (max(0, size - int(m[2])), size - 1)
            if start > end:
                return self.send(416, b'', 'text/plain', head, [('Content-Range', f'bytes */{size}')])
            code = 206
            extra.append(('Content-Range', f'bytes {start}-{end}/{size}'))
        ctype = mimetypes.guess_type(fn)[0] or 'application/octet-stream'
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(end - start + 1))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if head:
            return
        with open(fp, 'rb') as fh:
            fh.seek(start)
            left = end - start + 1
            while left > 0:
                chunk = fh.read(min(65536, left))
                if not chunk:
                    break
                self.wfile.write(chunk)
                left -= len(chunk)


# ---- start

def open_db(path, fresh):
    global CON, UPLOADS
    UPLOADS = os.path.join(os.path.dirname(path), 'uploads')
    if fresh:
        for x in (path, path + '-journal'):
            if os.path.exists(x):
                os.remove(x)
        shutil.rmtree(UPLOADS, ignore_errors=True)
    os.makedirs(UPLOADS, exist_ok=True)
    new = not os.path.exists(path)
    CON = sqlite3.connect(path, check_same_thread=False, timeout=10)
    CON.row_factory = sqlite3.Row
    if new:
        CON.executescript(SCHEMA)
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as fh:
        seed = json.load(fh)
    for t in CATALOGUE:  # catalogue is reloaded from the seed at every start; accounts and ads only into a new db
        ex(f"DELETE FROM {t}")
        for r in seed.get(t, []):
            insert(t, r)
    ex("DELETE FROM settings")
    for k, v in seed.get('settings', {}).items():
        insert('settings', {'key': k, 'value': str(v)})
    if new:
        t0 = now()
        for t in ('users', 'purchases', 'ads', 'bids', 'favourites', 'chats'):
            for r in seed.get(t, []):
                r = dict(r)
                if 'age_h' in r:
                    r['created'] = ts(t0 - timedelta(hours=r.pop('age_h')))
                for k in ('start', 'end'):
                    if k + '_d' in r:
                        r[k + '_date'] = ts(t0 + timedelta(days=r.pop(k + '_d')))
                insert(t, {'created': ts(t0), **r} if t == 'users' else r)
    CON.commit()


def main():
    ap = argparse.ArgumentParser(description='Backend stand-in for the app (see file header).')
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--port', type=int, default=80)
    ap.add_argument('--db', default=os.environ.get('BACKEND_DB') or os.path.join(ROOT, 'target', 'backend', 'stub.db'))
    ap.add_argument('--fresh', action='store_true', help='delete the db and uploads, then seed anew')
    a = ap.parse_args()
    db = os.path.abspath(a.db)
    os.makedirs(os.path.dirname(db), exist_ok=True)
    open_db(db, a.fresh)
    srv = ThreadingHTTPServer((a.host, a.port), Handler)
    print(f"backend stand-in on http://{a.host}:{a.port}/ db={db}", file=sys.stderr, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
