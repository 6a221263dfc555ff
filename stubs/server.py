#!/usr/bin/env python3
"""Stand-in for the school's HTTP server, used to run the app by hand.

The real server can't be had, so this one answers the app's api/... calls (contract:
src/main/java/com/velvavio/school/api/ApiSet.java and the Gson models in .../data/) from a
JSON data file, looking every answer up by the ids in the request; unknown ids give empty
lists ({"status": false} for a bad login). Python 3 standard library only.

    python3 stubs/server.py [--port 8080] [--data stubs/data.json]

It listens on 127.0.0.1, the app's default base URL being http://localhost:8080/
(from an emulator: adb reverse tcp:8080 tcp:8080).
"""
import argparse
import calendar
import datetime as dt
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# Codes of the 12 monthly fee rows, in academic-year order (April to March).
MONTH_CODES = ["APRIL", "MAY", "JUNE", "JULY", "AUG", "SEP", "OCT", "NOV", "DEC", "JAN", "FEB", "MARCH"]
MONTHS = {m: i for i, m in enumerate("january february march april may june july august september october "
                                      "november december".split(), 1)}
ATTENDANCE_TYPES = {1: "Present", 2: "Late With Excuse", 3: "Late", 4: "Absent", 5: "Holiday", 6: "Half Day"}


def fee_row(name, code, amount, group, due, fine, discount, payments):
    """One StudentFee; payments are [amount, discount, fine, date] lists."""
    detail = {str(i): {"amount": a, "amount_discount": d, "amount_fine": f, "date": day}
              for i, (a, d, f, day) in enumerate(payments, 1)}
    return {"name": name, "code": code, "amount": amount, "feeGroupsId": group, "dueDate": due,
            "paid": sum(p[0] + p[1] for p in payments) >= amount, "fineAmount": fine,
            "amountDetail": json.dumps(detail, separators=(",", ":")) if payments else "0",
            "assigned_discount": discount}


class School:
    def __init__(self, data):
        self.d = data
        self.live_attendance = []  # posts to api/addLiveClassAttendance, kept in memory

    def _find(self, table, **keys):
        return [row for row in self.d[table] if all(row.get(k) == v for k, v in keys.items())]

    def _one(self, table, **keys):
        return next(iter(self._find(table, **keys)), None)

    def _class_sec_of(self, ss):
        return self._one("classSections", classId=ss["classId"], sectionId=ss["sectionId"])

    def _st_session(self, f):
        return self._one("studentSessions", id=f.get("student_session_id"))

    def _class_list(self, f, key):  # what the class-section named by class_id and section_id keeps under key
        cs = self._one("classSections", classId=f.get("class_id"), sectionId=f.get("section_id"))
        return cs.get(key, []) if cs else []

    # --- the endpoints: each takes the request's form fields and gives the answer to send ---
    def login(self, f):
        user = self._one("users", username=f.get("username"), password=f.get("password")) or {"children": []}
        profiles = []
        for sid in user["children"]:
            student = self._one("students", id=sid)
            if student:
                u = {k: v for k, v in user.items() if k != "children"}
                u.update(userId=sid, childs=",".join(user["children"]))
                profiles.append({"user": u, "student": student})
        if not profiles:
            return {"status": False}
        return {"status": True, "profiles": profiles, **profiles[0]}

    def class_section(self, f):
        rows = self._find("studentSessions", studentId=f.get("user_id"))
        out = []
        for ss in (r for r in rows if r["sessionId"] == f.get("session_id")):
            cs = self._class_sec_of(ss) or {}
            out.append({"id": ss["id"], "studentId": ss["studentId"], "classId": ss["classId"],
                        "sectionId": ss["sectionId"],
                        "classData": {"id": ss["classId"], "className": self.d["classes"].get(ss["classId"], "")},
                        "sectionData": {"id": ss["sectionId"], "section": self.d["sections"].get(ss["sectionId"], "")},
                        "sessionData": {"id": ss["sessionId"], "session": self.d["sessions"].get(ss["sessionId"], "")},
                        "classSecData": {"classSecid": cs.get("classSecid", "")}})
        # The student's latest student session (the one in the highest session id).
        last = max(rows, key=lambda r: int(r["sessionId"]))["id"] if rows else ""
        return {"studentSession": out, "lastStudentSessionId": last}

    def school_info(self, f):
        return {"schoolInfo": [self.d["school"]]}

    def session_update(self, f):
        return {"sessionInfo": [{"updateSession": self.d["currentSessionId"]}]}

    def exam_names(self, f):
        ss = self._st_session(f)
        cs = (ss and self._class_sec_of(ss)) or {}
        return {"examNameData": [{"id": ss["studentId"], "exam": e["exam"], "exam_group_class_batch_exam_id": e["id"]}
                                 for e in cs.get("exams", []) if e["sessionId"] == ss["sessionId"]]}

    def exam_result(self, f):
        exam = next((e for cs in self.d["classSections"] for e in cs.get("exams", [])
                     if e["id"] == f.get("exam_id")), None)
        for ss in self._find("studentSessions", studentId=f.get("student_id")):
            marks = ss.get("results", {}).get(f.get("exam_id"))
            if exam and marks is not None:
                return {"subjects": [
                    {"subject": s, "marks": float(m), "maxMarks": float(mx)} for s, m, mx in marks]}
        return {"subjects": []}

    def attendance(self, f):
        ss = self._st_session(f)
        month = MONTHS.get(f.get("month", "").lower())
        if not ss or not month:
            return {"studentAttendance": []}
        year = dt.date.today().year  # the asked month of the current year
        days_in_month = calendar.monthrange(year, month)[1]
        return {"studentAttendance": [
            {"date": f"{year}-{month:02d}-{day:02d}", "attendenceTypeId": str(t), "type": ATTENDANCE_TYPES[t]}
            for day, t in ss.get("attendance", []) if day <= days_in_month and t in ATTENDANCE_TYPES]}

    def homework(self, f):  # kept per class-section by session id
        return {"homework": (self._class_list(f, "homework") or {}).get(f.get("session_id"), [])}

    def fees(self, f):
        ss = self._st_session(f)
        fees = ss.get("fees") if ss and ss["sessionId"] == f.get("session_id") else None
        if not fees:
            return {k: [] for k in ("studentFees", "miscellaneousFees", "studentFeesBalance", "routeFees", "hostelFees")}
        rows = []
        m = fees.get("monthly")
        if m:  # 12 rows of one fee group, due on the same day of each month from firstDue on
            year, month, day = map(int, m["firstDue"].split("-"))
            for i, code in enumerate(MONTH_CODES):
                y, mo = year + (month - 1 + i) // 12, (month - 1 + i) % 12 + 1
                rows.append(fee_row(m["name"], code + " MONTH FEE", m["amount"], m["feeGroupsId"],
                                    f"{y:04d}-{mo:02d}-{day:02d}", m["fineAmount"], m.get("assigned_discount", 0),
                                    m.get("payments", {}).get(code, [])))
        for o in fees.get("other", []):
            rows.append(fee_row(o["name"], o["code"], o["amount"], o["feeGroupsId"], o["dueDate"],
                                o.get("fineAmount", 0), o.get("assigned_discount", 0), o.get("payments", [])))
        balance = []
        for b in fees.get("balance", []):  # what is still owed from the previous session
            balance.append({"name": "Balance Master", "amount": float(b["amount"]), "studentFeesBalanceMaster": [
                fee_row("Balance Master", b["code"], b["amount"], b["feeGroupsId"], b["dueDate"],
                        b.get("fineAmount", 0), 0, b.get("payments", []))]})
        return {"studentFees": rows, "miscellaneousFees": fees.get("misc", []), "studentFeesBalance": balance,
                "routeFees": fees.get("route", []), "hostelFees": fees.get("hostel", [])}

    def notices(self, f):
        return {"notices": self.d["notices"]}

    def content(self, f):
        return {"content": self._class_list(f, "content")}

    def live_classes(self, f):
        now = dt.datetime.now().replace(second=0, microsecond=0)
        out = []
        for lc in self._class_list(f, "liveClasses"):  # each starts startsInMinutes from now
            start = now + dt.timedelta(minutes=lc["startsInMinutes"])
            out.append({"id": lc["id"], "title": lc["title"], "description": lc["description"],
                        "classDate": start.strftime("%Y-%m-%d"), "startTime": start.strftime("%H:%M:%S"),
                        "durationMinutes": str(lc["durationMinutes"]), "meetingUrl": lc["meetingUrl"]})
        return {"liveClasses": out}

    def live_attendance_post(self, f):
        ss = self._st_session(f)
        cs = ss and self._class_sec_of(ss)
        if not cs or not any(lc["id"] == f.get("live_class_id") for lc in cs.get("liveClasses", [])):
            return {"status": False}
        post = {"live_class_id": f["live_class_id"], "student_session_id": ss["id"],
                "at": dt.datetime.now().isoformat(timespec="seconds")}
        self.live_attendance.append(post)
        print("live class attendance:", json.dumps(post), flush=True)
        return {"status": True}

    def timetable(self, f):
        return {"timetable": self._class_list(f, "timetable")}

    def lessons(self, f):
        return {"lessons": self._class_list(f, "lessons")}


ROUTES = {  # path -> (HTTP method, School method)
    "api/login": ("POST", School.login),
    "api/getClassSection": ("POST", School.class_section),
    "api/getSchoolInfo": ("GET", School.school_info),
    "api/getSessionUpdate": ("GET", School.session_update),
    "api/getExamName": ("POST", School.exam_names),
    "api/getExamResult": ("POST", School.exam_result),
    "api/getAttendence": ("POST", School.attendance),
    "api/getHomeworks": ("POST", School.homework),
    "api/getStudentFeeTest": ("POST", School.fees),
    "api/getNotices": ("GET", School.notices),
    "api/getSchoolContent": ("POST", School.content),
    "api/getLiveClasses": ("POST", School.live_classes),
    "api/addLiveClassAttendance": ("POST", School.live_attendance_post),
    "api/getTimeTable": ("POST", School.timetable),
    "api/getLessons": ("POST", School.lessons),
}


class Handler(BaseHTTPRequestHandler):
    school = None  # set in main()

    def do_GET(self):
        self.handle_api("GET")

    def do_POST(self):
        self.handle_api("POST")

    def handle_api(self, method):
        route = ROUTES.get(urlsplit(self.path).path.strip("/"))
        if not route:
            return self.reply(404, {"error": "no such path"})
        if route[0] != method:
            return self.reply(405, {"error": "use " + route[0]})
        form = {}
        if method == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            form = {k: v[0].strip() for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            self.reply(200, route[1](self.school, form))
        except Exception as e:  # a data file missing a key, say: answer rather than drop the connection
            self.reply(500, {"error": f"{type(e).__name__}: {e}"})

    def reply(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the school's server, to run the app by hand.")
    ap.add_argument("--port", type=int, default=8080, help="port on 127.0.0.1 (default 8080)")
    ap.add_argument("--data", default=os.path.join(here, "data.json"), help="data file (default stubs/data.json)")
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as fh:
        Handler.school = School(json.load(fh))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"school stand-in on http://127.0.0.1:{args.port}/ with {args.data}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        server.server_close()


if __name__ == "__main__":
    main()
