"""Water quality monitors and river video cameras (ui/home/quality, ui/home/monitor).

Data keys in data.json:
  monitors    water quality monitors: monitorId, monitorName, riverId, monitorAddr, tLat, tLng and
              "readings": {sensor code: [base value, swing]} - the sensors it measures and the rule
              its hourly readings follow (see reading_value)
  sensors     sensor codes in display order, with name, unit, the alarm limits the app checks
              (min and/or max) and the upper bounds of water classes I to V ("grades", "lower"
              when a higher value is the better class)
  readingRule {"days": how many days of hourly readings back from the server's start}
  treatments  cause, hazards and treatment of each pollution type (code = sensor code)
  videos      cameras: id, videoNo, desc, riverId, company, direction, pixel, flag, createTime,
              tLat, tLng and snapshotMinutes (a snapshot every so many minutes)
  snapshots   fixed snapshots: fileNo, videoNo, createTime; besides these each camera has its
              generated ones, every snapshotMinutes from a day before the server's start up to now

Readings are a function of the monitor and the hour, so every reply about the same hour agrees:
value = base * (1 + swing * sin(2 pi h / 24 + phase) + swing / 2 * sin(2 pi h / 120 + phase)), h the
hour counted from 2000-01-01 and phase from the monitor's place in the list (a daily and a 5-day
cycle).
Snapshot images are small PNGs drawn here (route videoSnapshot/<fileNo>.png, and the app's
thumbnail name <fileNo>.png_thumb.jpeg).
"""
import datetime
import math
import struct
import zlib

from server import route, ok, fail, DB, base_url, page_of

START = datetime.datetime.now()
TIME_FORMATS = ('%Y-%m-%d %H:%M:%S', '%Y-%m-%d %H:%M', '%Y-%m-%d %H', '%Y-%m-%d', '%Y%m%d%H%M')


# ---------------------------------------------------------------------------------------------
# readings

def sensors():
    return DB.get('sensors', [])


def sensor(code):
    for item in sensors():
        if item['code'] == code:
            return item
    return None


def monitors_of(river_id=''):
    return [m for m in DB.get('monitors', []) if not river_id or m.get('riverId') == river_id]


def find_monitor(monitor_id):
    for m in DB.get('monitors', []):
        if m['monitorId'] == monitor_id:
            return m
    return None


def sensor_codes(monitor):
    """The monitor's sensor codes in the order of the sensors list."""
    return [s['code'] for s in sensors() if s['code'] in monitor.get('readings', {})]


def parse_time(text):
    text = (text or '').strip()
    for fmt in TIME_FORMATS:
        try:
            return datetime.datetime.strptime(text, fmt)
        except ValueError:
            pass
    return None


def hour_floor(t):
    return t.replace(minute=0, second=0, microsecond=0)


def first_hour():
    days = DB.get('readingRule', {}).get('days', 7)
    return hour_floor(START) - datetime.timedelta(days=days)


def rounded(value):
    return round(value, 3 if abs(value) < 1 else 2)


def reading_value(monitor, code, hour):
    base, swing = monitor['readings'][code]
    index = DB.get('monitors', []).index(monitor)
    hours = int((hour - datetime.datetime(2000, 1, 1)).total_seconds() // 3600)
    phase = index * 1.3
    return rounded(base * (1 + swing * math.sin(2 * math.pi * hours / 24 + phase)
                           + swing * 0.5 * math.sin(2 * math.pi * hours / 120 + phase)))


def over_limit(code, value):
    item = sensor(code)
    if item is None or value is None:
        return False
    if 'min' in item and value < item['min']:
        return True
    return 'max' in item and value > item['max']


def grade_of(code, value):
    """Water class 1..6 (6 = worse than V) that one value allows, None for ungraded sensors."""
    item = sensor(code)
    if item is None:
        return None
    if 'grades' not in item:
        if 'min' in item or 'max' in item:
            return 6 if over_limit(code, value) else 1
        return None
    for i, bound in enumerate(item['grades']):
        if (value >= bound) if item.get('lower') else (value <= bound):
            return i + 1
    return 6


def reading(monitor, hour):
    row = {'monitorId': monitor['monitorId'], 'monitorName': monitor['monitorName'],
           'createTime': hour.strftime('%Y-%m-%d %H:%M:%S')}
    grades = []
    for code in sensor_codes(monitor):
        value = reading_value(monitor, code, hour)
        row[code] = value
        grade = grade_of(code, value)
        if grade is not None:
            grades.append(grade)
    row['waterQuality'] = str(max(grades)) if grades else ''
    return row


def hours_between(start, end):
    """Reading hours of the stored span (first_hour() up to now) within [start, end]."""
    lo = max(first_hour(), hour_floor(start) if start.minute == 0 and start.second == 0
             else hour_floor(start) + datetime.timedelta(hours=1))
    hi = min(hour_floor(datetime.datetime.now()), end)
    result = []
    t = lo
    while t <= hi:
        result.append(t)
        t += datetime.timedelta(hours=1)
    return result


def readings_of(monitor, start=None, end=None):
    """Hourly readings of a monitor, oldest first, within [start, end] (default: all stored)."""
    start = start or first_hour()
    end = end or datetime.datetime.now()
    return [reading(monitor, t) for t in hours_between(start, end)]


def latest_reading(monitor):
    now = hour_floor(datetime.datetime.now())
    return reading(monitor, now) if now >= first_hour() and monitor.get('readings') else None


def is_warning(monitor):
    row = latest_reading(monitor)
    return row is not None and any(over_limit(code, row.get(code)) for code in sensor_codes(monitor))


def asked_range(req, default_span):
    """(start, end, error) from startTime/endTime; missing ends default to the last default_span."""
    start_text, end_text = req.get('startTime'), req.get('endTime')
    end = parse_time(end_text) if end_text else datetime.datetime.now()
    start = parse_time(start_text) if start_text else None
    if (start_text and start is None) or end is None:
        return None, None, '时间格式不正确'
    if start is None:
        start = hour_floor(end) - default_span + datetime.timedelta(hours=1)
    if start > end:
        return None, None, '开始时间不能大于结束时间'
    return start, end, None


def keep_codes(row, codes):
    return {k: v for k, v in row.items() if k in codes or k in ('hourInfo', 'dayInfo')}


def predict(rows, codes):
    """Next value of each code from the mean step of the last three rows (rows oldest first)."""
    if not rows:
        return []
    last = rows[-3:]
    pre = {}
    for code in codes:
        values = [r[code] for r in last if code in r]
        if not values:
            continue
        step = (values[-1] - values[0]) / (len(values) - 1) if len(values) > 1 else 0
        pre[code] = rounded(max(values[-1] + step, 0))
    return [pre]


@route('riverMonitorInfo')
def river_monitor_info(req):
    river_id = req.get('subRiverId')
    rivers = {r['riverId']: r for r in DB.get('rivers', [])}
    items = []
    for m in monitors_of(river_id):
        items.append({'monitorId': m['monitorId'], 'monitorName': m['monitorName'],
                      'subRiverId': m['riverId'],
                      'subRiverName': rivers.get(m['riverId'], {}).get('riverName', ''),
                      'monitorAddr': m.get('monitorAddr', ''), 'tLat': m['tLat'], 'tLng': m['tLng'],
                      'isWarning': is_warning(m), 'desc': sensor_codes(m)})
    return ok('查询成功', datas={'list': items})


@route('riverWaterQuality')
def river_water_quality(req):
    """Latest reading of the monitor (monitorId), else of each monitor of the river (subRiverId)."""
    monitor_id = req.get('monitorId')
    if monitor_id:
        chosen = [m for m in [find_monitor(monitor_id)] if m is not None]
    else:
        chosen = monitors_of(req.get('subRiverId'))
    rows = [r for r in (latest_reading(m) for m in chosen) if r is not None]
    return ok('查询成功', datas=rows)


@route('monitorContainsSensor')
def monitor_contains_sensor(req):
    """Sensor codes of the monitor (monitorId), else of all monitors of the river (subRiverId)."""
    monitor_id = req.get('monitorId')
    if monitor_id:
        chosen = [m for m in [find_monitor(monitor_id)] if m is not None]
    else:
        chosen = monitors_of(req.get('subRiverId'))
    codes = set()
    for m in chosen:
        codes.update(sensor_codes(m))
    return ok('查询成功', datas=[s['code'] for s in sensors() if s['code'] in codes])


def detail_codes(req, monitor):
    codes = sensor_codes(monitor)
    asked = req.get('sensor')
    return [c for c in codes if c == asked] if asked else codes


@route('riverWaterQualityHourDetail')
def river_water_quality_hour_detail(req):
    """Hourly readings of the monitor (and sensor) in the asked range, newest first, default the
    last 24 hours; pre holds the next hour's prediction."""
    monitor = find_monitor(req.get('monitorId'))
    if monitor is None:
        return fail('监测站点不存在', datas=[], pre=[])
    start, end, error = asked_range(req, datetime.timedelta(hours=24))
    if error:
        return fail(error, datas=[], pre=[])
    codes = detail_codes(req, monitor)
    rows = []
    for r in readings_of(monitor, start, end):
        row = keep_codes(r, codes)
        row['hourInfo'] = r['createTime'][:13]
        rows.append(row)
    return ok('查询成功', datas=list(reversed(rows)), pre=predict(rows, codes))


@route('riverWaterQualityDayDetail')
def river_water_quality_day_detail(req):
    """Daily means of the monitor's readings (and sensor) in the asked range, newest first,
    default the last 7 days; pre holds the next day's prediction."""
    monitor = find_monitor(req.get('monitorId'))
    if monitor is None:
        return fail('监测站点不存在', datas=[], pre=[])
    start, end, error = asked_range(req, datetime.timedelta(days=7))
    if error:
        return fail(error, datas=[], pre=[])
    if not req.get('startTime'):
        start = datetime.datetime.combine(end.date() - datetime.timedelta(days=6), datetime.time())
    codes = detail_codes(req, monitor)
    days = {}
    for r in readings_of(monitor, start, end):
        days.setdefault(r['createTime'][:10], []).append(r)
    rows = []
    for day in sorted(days):
        row = {'dayInfo': day}
        for code in codes:
            values = [r[code] for r in days[day]]
            row[code] = rounded(sum(values) / len(values))
        rows.append(row)
    return ok('查询成功', datas=list(reversed(rows)), pre=predict(rows, codes))


def treatment(code):
    for t in DB.get('treatments', []):
        if t.get('code') == code:
            return t
    return {}


def warnings_of(monitor, start=None, end=None):
    """Spells of readings past a limit, one record per sensor and spell, newest first: createTime
    is the first reading past it, updateTime the first one back within ('' while it lasts) and
    value the worst reading of the spell."""
    records = []
    for code in sensor_codes(monitor):
        if sensor(code) is None or not ('min' in sensor(code) or 'max' in sensor(code)):
            continue
        spell = None
        for r in readings_of(monitor):
            value = r[code]
            if over_limit(code, value):
                if spell is None:
                    spell = {'id': '%s-%s-%s' % (monitor['monitorId'], code, r['createTime'][:13].replace(' ', '-')),
                             'monitorId': monitor['monitorId'], 'monitorItems': code, 'value': value,
                             'createTime': r['createTime'], 'updateTime': '',
                             'pollutionCause': treatment(code).get('pollutionCause', '')}
                    records.append(spell)
                elif worse(code, value, spell['value']):
                    spell['value'] = value
            elif spell is not None:
                spell['updateTime'] = r['createTime']
                spell = None
    records = [w for w in records if (start is None or parse_time(w['createTime']) >= start)
               and (end is None or parse_time(w['createTime']) <= end)]
    records.sort(key=lambda w: w['createTime'], reverse=True)
    return records


def worse(code, value, than):
    item = sensor(code)
    if 'min' in item and 'max' in item:
        middle = (item['min'] + item['max']) / 2.0
        return abs(value - middle) > abs(than - middle)
    return value < than if 'min' in item else value > than


@route('riverWaterQualityWarningHis')
def river_water_quality_warning_his(req):
    """Past alarms of the monitor (readings past their limits), paged by pageNo/pageSize."""
    monitor = find_monitor(req.get('monitorId'))
    start = parse_time(req.get('startTime')) if req.get('startTime') else None
    end = parse_time(req.get('endTime')) if req.get('endTime') else None
    items = warnings_of(monitor, start, end) if monitor is not None else []
    return paged(items, req)


def paged(items, req):
    return ok('查询成功', datas=page_of(items, req))


@route('riverPollutionTreatment')
def river_pollution_treatment(req):
    """Cause, hazards and treatment of the pollution type (its label, or its sensor code)."""
    kind = req.get('pollutionType')
    found = [t for t in DB.get('treatments', []) if kind and kind in (t.get('pollutionType'), t.get('code'))]
    return ok('查询成功', datas=[{k: v for k, v in t.items() if k != 'code'} for t in found])


# ---------------------------------------------------------------------------------------------
# video cameras and snapshots

def find_video(video_no):
    for v in DB.get('videos', []):
        if v['videoNo'] == video_no:
            return v
    return None


def snapshots_of(video, until=None):
    """The camera's snapshots up to until (default now), oldest first."""
    until = until or datetime.datetime.now()
    found = [dict(s) for s in DB.get('snapshots', []) if s['videoNo'] == video['videoNo']
             and parse_time(s['createTime']) <= until]
    every = int(video.get('snapshotMinutes') or 0)
    if every > 0:
        t = (START - datetime.timedelta(days=1)).replace(second=0, microsecond=0)
        t -= datetime.timedelta(minutes=t.minute % every)
        while t <= until:
            found.append({'fileNo': '%s-%s' % (video['videoNo'], t.strftime('%Y%m%d%H%M')),
                          'videoNo': video['videoNo'], 'createTime': t.strftime('%Y-%m-%d %H:%M:%S')})
            t += datetime.timedelta(minutes=every)
    found.sort(key=lambda s: s['createTime'])
    return found


def snapshot_reply(req, snap):
    return {'fileNo': snap['fileNo'], 'videoNo': snap['videoNo'], 'createTime': snap['createTime'],
            'onlineFilePath': base_url(req) + 'videoSnapshot/' + snap['fileNo'] + '.png'}


@route('riverVideo')
def river_video(req):
    river_id = req.get('subRiverId')
    items = []
    for v in DB.get('videos', []):
        if river_id and v.get('riverId') != river_id:
            continue
        item = {k: v[k] for k in ('id', 'videoNo', 'desc', 'company', 'direction', 'pixel', 'flag',
                                  'createTime', 'tLat', 'tLng') if k in v}
        item['subRiverId'] = v['riverId']
        items.append(item)
    return ok('查询成功', datas=items)


@route('realRiverVideoFileInfo')
def real_river_video_file_info(req):
    """The camera's latest snapshot; no datas when it has none."""
    video = find_video(req.get('videoNo'))
    snaps = snapshots_of(video) if video is not None else []
    if not snaps:
        return ok('没有监控信息')
    return ok('查询成功', datas=snapshot_reply(req, snaps[-1]))


@route('riverVideoFileInfoList')
def river_video_file_info_list(req):
    """The camera's snapshots within [startTime, endTime], newest first, paged."""
    video = find_video(req.get('videoNo'))
    start, end = parse_time(req.get('startTime')), parse_time(req.get('endTime'))
    if video is None or start is None or end is None or start > end:
        return paged([], req)
    if end.second == 0 and len(req.get('endTime').strip()) <= 16:
        end = end.replace(second=59)      # a minute as the end takes in the whole minute
    snaps = [s for s in snapshots_of(video, end) if parse_time(s['createTime']) >= start]
    return paged([snapshot_reply(req, s) for s in reversed(snaps)], req)


def png(width, height, pixel):
    raw = b''.join(b'\x00' + b''.join(struct.pack('BBB', *pixel(x, y)) for x in range(width))
                   for y in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def snapshot_png(snap, width, height):
    """A river view: sky, bank and water, tinted by the camera and lit by the hour of the shot."""
    t = parse_time(snap['createTime'])
    light = 0.35 + 0.65 * max(0.0, math.sin(math.pi * (t.hour + t.minute / 60.0 - 6) / 12))
    seed = sum(snap['videoNo'].encode())
    water = (40 + seed % 60, 110 + seed % 50, 120 + seed % 70)
    mark = int((t.minute / 60.0) * width)

    def pixel(x, y):
        if y < height * 0.4:
            color = (120, 170, 230)
        elif y < height * 0.5:
            color = (90, 140, 70)
        else:
            color = water
        if abs(x - mark) < max(width // 40, 1) and y > height * 0.85:
            color = (250, 250, 250)
        return tuple(int(c * light) for c in color)
    return png(width, height, pixel)


@route('videoSnapshot')
def video_snapshot(req):
    name = req.tail()
    thumb = name.endswith('_thumb.jpeg')
    file_no = name[:-len('.png_thumb.jpeg')] if thumb else name[:-len('.png')] if name.endswith('.png') else ''
    for video in DB.get('videos', []):
        if file_no.startswith(video['videoNo']) or any(s['fileNo'] == file_no for s in DB.get('snapshots', [])):
            for snap in snapshots_of(video):
                if snap['fileNo'] == file_no:
                    return snapshot_png(snap, 80, 60) if thumb else snapshot_png(snap, 240, 180), 'image/png'
    return None
