#!/usr/bin/env python3
"""Reads the database of the backend stand-in (server.py beside this file, standing in for the app's PHP server).
Usage: peek.py "SELECT ... WHERE x=?" [param ...]  -> the rows as a JSON list of objects.
The db is target/backend/stub.db under the repo root, or env BACKEND_DB."""
import json, os, sqlite3, sys

db = os.environ.get('BACKEND_DB') or os.path.join(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))), 'target', 'backend', 'stub.db')
if len(sys.argv) < 2 or not os.path.isfile(db):
    sys.exit(f"usage: peek.py SQL [param ...]  (db {db} must exist)")
con = sqlite3.connect(db, timeout=10)
con.row_factory = sqlite3.Row
rows = [dict(r) for r in con.execute(sys.argv[1], sys.argv[2:])]
con.commit()
print(json.dumps(rows, ensure_ascii=False))
