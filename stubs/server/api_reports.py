"""Work logs, daily reports and supervision papers: addUserWorkLog, updateUserWorkLog,
queryUserWorkLog, addUserWorkLogComment (work records); editRiverQhXhDaily, riverQhXhDailyInfo
(river chief daily logs); addRiverQhDaily, v3/riverQhDailyInfo (maintenance daily reports);
riverDayStat/* (daily and weekly papers, computed from the stored monitor readings);
cityWeather (the week's weather of a city).

Data keys: workLogs, workLogComments, riverXhDailies, riverQhDailies, cityWeatherDays. Seeded
items carry "daysAgo" and "time" instead of a date; they are dated relative to today on load.
"""
import datetime

from server import route, ok, fail, page, new_id, now, files_of, base_url, DB, find


def _date_seeded(key, field):
    today = datetime.date.today()
    for item in DB.get(key, []):
        if 'daysAgo' in item:
            day = today - datetime.timedelta(days=item.pop('daysAgo'))
            item[field] = '%s %s' % (day.strftime('%Y-%m-%d'), item.pop('time', '09:00:00'))


_date_seeded('workLogs', 'createTime')
_date_seeded('workLogComments', 'createTime')
_date_seeded('riverXhDailies', 'dailyDate')
_date_seeded('riverQhDailies', 'dailyDate')


def _file_infos(req, event_id):
    return [{'fileOnlinePath': url} for url in files_of(req, event_id)]


def _paged(req, items):
    reply = page(items, req)
    reply['pages'] = reply['lastPage']
    return reply


# ---- work records ----

def _work_log_reply(req, log):
    user = find('users', 'userId', log['userId']) or {}
    reply = dict(log)
    reply.update({'userName': user.get('userName', ''), 'fileOnlinePath': user.get('fileOnlinePath', ''),
                  'tLat': log.get('tlat', 0), 'tLng': log.get('tlng', 0),
                  'fileInfos': _file_infos(req, log['id'])})
    comments = []
    for comment in DB.get('workLogComments', []):
        if comment['userWorkLogId'] == log['id']:
            item = dict(comment)
            item['userName'] = (find('users', 'userId', comment['userId']) or {}).get('userName', '')
            comments.append(item)
    reply['userWorkLogComment'] = sorted(comments, key=lambda c: c['createTime'])
    return reply


@route('addUserWorkLog')
def add_user_work_log(req):
    user_id = str(req.get('userId', '') or '')
    content = str(req.get('workContent', '') or '').strip()
    log_id = str(req.get('id', '') or '') or new_id()
    if find('users', 'userId', user_id) is None:
        return fail('用户不存在')
    if not content or content.startswith('||'):
        return fail('内容不能为空')
    if any(log['id'] == log_id for log in DB.get('workLogs', [])):
        return fail('记录已存在')
    DB.setdefault('workLogs', []).append({
        'id': log_id, 'userId': user_id, 'logType': str(req.get('logType', '1')), 'workContent': content,
        'tlat': req.get('tlat', 0), 'tlng': req.get('tlng', 0), 'addr': req.get('addr', '') or '',
        'riverName': req.get('riverName', '') or '', 'dykeSection': req.get('dykeSection', '') or '',
        'shore': req.get('shore', '') or '', 'createTime': now()})
    return ok('提交成功', datas={'id': log_id})


@route('updateUserWorkLog')
def update_user_work_log(req):
    log_id = str(req.get('id', '') or '')
    content = str(req.get('workContent', '') or '').strip()
    if not content:
        return fail('内容不能为空')
    for log in DB.get('workLogs', []):
        if log['id'] == log_id:
            if log['userId'] != str(req.get('userId', '')):
                return fail('只能修改自己的记录')
            log['workContent'] = content
            for key in ('addr', 'riverName', 'dykeSection', 'shore'):
                if req.get(key, ''):
                    log[key] = req.get(key)
            return ok('修改成功')
    return fail('记录不存在')


@route('queryUserWorkLog')
def query_user_work_log(req):
    """All users' logs, or one user's (userId), of a day (dayParam yyyy-MM-dd) or a month
    (monthParam yyyy-MM), newest first."""
    user_id = str(req.get('userId', '') or '')
    prefix = str(req.get('dayParam', '') or req.get('monthParam', '') or '')
    log_type = str(req.get('logType', '') or '')
    logs = [log for log in DB.get('workLogs', [])
            if (not user_id or log['userId'] == user_id) and log['createTime'].startswith(prefix)
            and (not log_type or log.get('logType', '1') == log_type)]
    logs.sort(key=lambda log: log['createTime'], reverse=True)
    return _paged(req, [_work_log_reply(req, log) for log in logs])


@route('addUserWorkLogComment')
def add_user_work_log_comment(req):
    """commentType 1 praises (once per user), 2 comments with text."""
    log_id = str(req.get('userWorkLogId', '') or '')
    user_id = str(req.get('userId', '') or '')
    comment_type = str(req.get('commentType', '') or '')
    text = str(req.get('comments', '') or '').strip()
    if not any(log['id'] == log_id for log in DB.get('workLogs', [])):
        return fail('记录不存在')
    if find('users', 'userId', user_id) is None:
        return fail('用户不存在')
    if comment_type not in ('1', '2'):
        return fail('类型错误')
    if comment_type == '2' and not text:
        return fail('评论不能为空')
    comments = DB.setdefault('workLogComments', [])
    if comment_type == '1' and any(c['userWorkLogId'] == log_id and c['userId'] == user_id
                                   and c['commentType'] == '1' for c in comments):
        return fail('已点赞')
    comments.append({'id': new_id(), 'userWorkLogId': log_id, 'userId': user_id, 'commentType': comment_type,
                     'comments': text if comment_type == '2' else '', 'createTime': now()})
    return ok('提交成功')


# ---- river chief daily logs ----

XH_FIELDS = ('riverName', 'maintainUnit', 'managementUnit', 'addrStart', 'addrEnd', 'violationSituation',
             'facilitiesSituation', 'otherSituation')


@route('editRiverQhXhDaily')
def edit_river_qh_xh_daily(req):
    """Adds the daily log id, or edits it when it exists (only its author)."""
    user_id = str(req.get('userId', '') or '')
    daily_id = str(req.get('id', '') or '') or new_id()
    if find('users', 'userId', user_id) is None:
        return fail('用户不存在')
    fields = {key: str(req.get(key, '') or '').strip() for key in XH_FIELDS}
    if not fields['riverName']:
        return fail('河道不能为空')
    if not fields['addrStart'] or not fields['addrEnd']:
        return fail('巡河路线不能为空')
    for daily in DB.get('riverXhDailies', []):
        if daily['id'] == daily_id:
            if daily['userId'] != user_id:
                return fail('只能修改自己的日报')
            daily.update(fields)
            return ok('修改成功')
    daily = {'id': daily_id, 'userId': user_id, 'flag': str(req.get('flag', '1')), 'dailyDate': now()}
    daily.update(fields)
    DB.setdefault('riverXhDailies', []).append(daily)
    return ok('新增成功', datas={'id': daily_id})


@route('riverQhXhDailyInfo')
def river_qh_xh_daily_info(req):
    """One user's daily logs of a month (dailyDate yyyy-MM), newest first."""
    user_id = str(req.get('userId', '') or '')
    month = str(req.get('dailyDate', '') or '')
    flag = str(req.get('flag', '') or '')
    items = []
    for daily in DB.get('riverXhDailies', []):
        if daily['userId'] == user_id and daily['dailyDate'].startswith(month) \
                and (not flag or daily.get('flag', '1') == flag):
            item = dict(daily)
            item['userName'] = (find('users', 'userId', daily['userId']) or {}).get('userName', '')
            item['fileInfos'] = _file_infos(req, daily['id'])
            items.append(item)
    items.sort(key=lambda d: d['dailyDate'], reverse=True)
    return ok('查询成功', datas=items)


# ---- maintenance daily reports ----

QH_REQUIRED = (('maintainAddr', '养护地段不能为空'), ('inputPersonnel', '人员数量不能为空'),
               ('maintainContent', '养护工作内容不能为空'), ('inputEquipment', '投入设备不能为空'),
               ('completeWork', '工作完成情况不能为空'), ('afterConservation', '养护后状态不能为空'))
QH_FIELDS = ('riverName', 'maintainUnit', 'managementUnit', 'suggestion', 'other') + tuple(k for k, _ in QH_REQUIRED)


def _org_and_children(org_id):
    ids = {org_id}
    grew = True
    while grew:
        grew = False
        for org in DB.get('orgs', []):
            if org.get('parentId') in ids and org['orgId'] not in ids:
                ids.add(org['orgId'])
                grew = True
    return ids


@route('addRiverQhDaily')
def add_river_qh_daily(req):
    user = find('users', 'userId', str(req.get('userId', '') or ''))
    if user is None:
        return fail('用户不存在')
    fields = {key: str(req.get(key, '') or '').strip() for key in QH_FIELDS}
    for key, message in QH_REQUIRED:
        if not fields[key]:
            return fail(message)
    if not fields['riverName']:
        return fail('河道不能为空')
    daily_id = str(req.get('id', '') or '') or new_id()
    if any(d['id'] == daily_id for d in DB.get('riverQhDailies', [])):
        return fail('日报已存在')
    day = str(req.get('dailyDate', '') or '') or now('%Y-%m-%d')
    daily = {'id': daily_id, 'userId': user['userId'], 'orgId': user.get('orgId', ''),
             'dailyDate': day[:10] + now(' %H:%M:%S')}
    daily.update(fields)
    DB.setdefault('riverQhDailies', []).append(daily)
    return ok('新增成功', datas={'id': daily_id})


@route('v3/riverQhDailyInfo')
def river_qh_daily_info(req):
    """Reports of one org (currentOrg) or of an org and the orgs under it (orgId), grouped by day,
    newest day first; a page holds pageSize days."""
    current = str(req.get('currentOrg', '') or '')
    orgs = {current} if current else _org_and_children(str(req.get('orgId', '') or ''))
    names = {o['orgId']: o['orgName'] for o in DB.get('orgs', [])}
    days = {}
    for daily in DB.get('riverQhDailies', []):
        if daily.get('orgId') in orgs:
            item = dict(daily)
            item.update({'userName': (find('users', 'userId', daily['userId']) or {}).get('userName', ''),
                         'orgName': names.get(daily.get('orgId'), ''), 'fileInfos': _file_infos(req, daily['id'])})
            days.setdefault(daily['dailyDate'][:10], []).append(item)
    groups = [{'daily': day, 'datas': sorted(days[day], key=lambda d: d['dailyDate'], reverse=True)}
              for day in sorted(days, reverse=True)]
    return _paged(req, groups)


# ---- supervision papers (daily and weekly), computed from the quality helper's readings ----

import api_quality as quality  # noqa: E402  (monitors, sensors and their hourly readings)
import api_work as work  # noqa: E402  (complaints)

GRADED = ('nh3', 'ph', 'cod', 'DO', 'tp')


def _day(text, default):
    text = str(text or '').strip()[:10]
    try:
        return datetime.datetime.strptime(text, '%Y-%m-%d').date()
    except ValueError:
        return default


def _span(first, last):
    return (datetime.datetime.combine(first, datetime.time()),
            datetime.datetime.combine(last, datetime.time(23, 59, 59)))


def _river_name(river_id):
    return (find('rivers', 'riverId', river_id) or {}).get('riverName', '')


def _rows(monitor, first, last):
    return quality.readings_of(monitor, *_span(first, last))


def _mean(rows, code):
    values = [r[code] for r in rows if code in r]
    return quality.rounded(sum(values) / len(values)) if values else None


def _class_of(rows, codes):
    """Water class of a span: the worst class of the span's mean of each graded sensor."""
    grades = [quality.grade_of(c, _mean(rows, c)) for c in codes if _mean(rows, c) is not None]
    grades = [g for g in grades if g is not None]
    return max(grades) if grades else None


def _over_monitors(monitors, first, last):
    """{sensor code: monitors with a reading over the sensor's limit in the span}."""
    over = {}
    for m in monitors:
        rows = _rows(m, first, last)
        for code in quality.sensor_codes(m):
            if any(quality.over_limit(code, r.get(code)) for r in rows):
                over.setdefault(code, set()).add(m['monitorId'])
    return over


def _percent(part, whole):
    return '%d%%' % round(100.0 * part / whole) if whole else '-'


def _stat(req, river_id, first, last):
    """The figures the daily content and the weekly content share."""
    monitors = quality.monitors_of(river_id)
    over = _over_monitors(monitors, first, last)
    classes = [_class_of(_rows(m, first, last), quality.sensor_codes(m)) for m in monitors]
    standard = len([c for c in classes if c is not None and c <= 3])
    warned = set().union(*over.values()) if over else set()
    begin, end = _span(first, last)

    def within(text):
        return begin.strftime('%Y-%m-%d %H:%M:%S') <= (text or '') <= end.strftime('%Y-%m-%d %H:%M:%S')

    records = [c for c in work.complaints() if c.get('riverId') == river_id]
    new_complaints = [c for c in records if within(c.get('complaintDate'))]
    dealt = [c for c in records if c.get('status') != '1'
             and any(within(d.get('dealDate')) for d in c.get('deal', []) if d.get('userId') != c.get('userId'))]
    pollutions = [p for p in DB.get('pollutionSources', []) if p.get('riverId') == river_id and within(p.get('createTime'))]
    outlets = [s for s in DB.get('sewageOutfalls', []) if s.get('riverId') == river_id and within(s.get('createTime'))]
    name = _river_name(river_id)
    names = {s['code']: s['name'] for s in quality.sensors()}
    if over:
        analysis = '%s共%d个监测站，%d个站点出现超标：%s。' % (
            name, len(monitors), len(warned),
            '，'.join('%s超标%d处' % (names.get(c, c), len(over[c])) for c in sorted(over)))
        measures = []
        for code in sorted(over):
            for t in DB.get('treatments', []):
                if t['code'] == code:
                    measures.extend(t.get('earlyGovernance', {}).values())
        improvements = ''.join(sorted(set(measures))) if measures else ''
    else:
        analysis = '%s共%d个监测站，各站点监测指标均未超标。' % (name, len(monitors)) if monitors else ''
        improvements = ''
    stat = {'subRiverId': river_id, 'subRiverName': name, 'monitorCount': len(monitors),
            'autoMonitorCount': len([m for m in monitors if m.get('readings')]),
            'mobileMonitorCount': len([m for m in monitors if not m.get('readings')]),
            'qualityPercent': _percent(standard, len(monitors)), 'warningCount': len(warned),
            'newComplaintCount': len(new_complaints), 'newDealCount': len(dealt),
            'newPollutionCount': len(pollutions), 'newSewageCount': len(outlets),
            'situationAnalysis': analysis, 'improvements': improvements,
            'publicOpinion': [{'title': n['title'], 'path': base_url(req) + 'newsPage/' + n['id']}
                              for n in DB.get('riverNews', [])
                              if n.get('riverId') == river_id and within(n.get('releaseDate'))]}
    for code in GRADED:
        stat[code] = len(over.get(code, ()))
    return stat


def _yesterday():
    return datetime.date.today() - datetime.timedelta(days=1)


@route('riverDayStat/content')
def river_day_stat_content(req):
    river_id = str(req.get('subRiverId', '') or '')
    day = _day(req.get('date'), _yesterday())
    stat = _stat(req, river_id, day, day)
    before = day - datetime.timedelta(days=1)
    stat['statDay'] = day.strftime('%Y-%m-%d 00:00:00')
    stat['yesterday'] = {'warningCount': _stat(req, river_id, before, before)['warningCount']}
    return ok('查询成功', datas=stat)


def _quality_index(river_id, first, last):
    rows = []
    for m in quality.monitors_of(river_id):
        readings = _rows(m, first, last)
        row = {'monitorId': m['monitorId'], 'monitorName': m['monitorName']}
        for code in GRADED:
            mean = _mean(readings, code)
            grade = quality.grade_of(code, mean) if mean is not None else None
            row[code] = str(grade) if grade is not None else ''
        rows.append(row)
    return rows


@route('riverDayStat/qualityIndex')
def river_day_stat_quality_index(req):
    """Each monitor's water class by sensor from the day's mean readings."""
    day = _day(req.get('date'), _yesterday())
    return ok('查询成功', datas=_quality_index(str(req.get('subRiverId', '') or ''), day, day))


@route('riverDayStat/waterQuality')
def river_day_stat_water_quality(req):
    """The day's hourly readings of each monitor of the river, hour by hour."""
    day = _day(req.get('date'), _yesterday())
    rows = []
    for m in quality.monitors_of(str(req.get('subRiverId', '') or '')):
        for r in _rows(m, day, day):
            row = {k: v for k, v in r.items() if k not in ('createTime', 'waterQuality')}
            row['hourInfo'] = str(int(r['createTime'][11:13]))
            rows.append(row)
    return ok('查询成功', datas=rows)


def _week(req):
    """The 7 days ending on the asked date (default yesterday)."""
    last = _day(req.get('date'), _yesterday())
    return last - datetime.timedelta(days=6), last


@route('riverDayStat/weekContent')
def river_day_stat_week_content(req):
    first, last = _week(req)
    stat = _stat(req, str(req.get('subRiverId', '') or ''), first, last)
    stat.update({'startTime': first.strftime('%Y-%m-%d 00:00:00'), 'endTime': last.strftime('%Y-%m-%d 00:00:00'),
                 'weekOfMonth': str((last.day - 1) // 7 + 1)})
    return ok('查询成功', datas=stat)


def _days(first, last):
    return [first + datetime.timedelta(days=i) for i in range((last - first).days + 1)]


@route('riverDayStat/weekWaterQuality')
def river_day_stat_week_water_quality(req):
    """Daily means of each monitor's readings over the week, day by day."""
    first, last = _week(req)
    rows = []
    for m in quality.monitors_of(str(req.get('subRiverId', '') or '')):
        for day in _days(first, last):
            readings = _rows(m, day, day)
            if not readings:
                continue
            row = {'monitorId': m['monitorId'], 'monitorName': m['monitorName'], 'dayInfo': day.strftime('%Y-%m-%d')}
            for code in quality.sensor_codes(m):
                row[code] = _mean(readings, code)
            rows.append(row)
    return ok('查询成功', datas=rows)


@route('riverDayStat/weekMonitorQualityIndex')
def river_day_stat_week_monitor_quality_index(req):
    """Each monitor's water class of each day of the week."""
    first, last = _week(req)
    datas = {}
    for m in quality.monitors_of(str(req.get('subRiverId', '') or '')):
        days = []
        for day in _days(first, last):
            readings = _rows(m, day, day)
            grade = _class_of(readings, quality.sensor_codes(m)) if readings else None
            days.append({'dayInfo': day.strftime('%Y-%m-%d'), 'monitorValue': str(grade) if grade else ''})
        datas[m['monitorName']] = days
    return ok('查询成功', datas=datas)


@route('cityWeather')
def city_weather(req):
    """The city's weather of the 7 days up to today (or the asked date), newest first; a
    district's code falls back to its city's."""
    code = str(req.get('cityCode', '') or '')
    table = DB.get('cityWeatherDays', {})
    pattern = table.get(code) or table.get(code[:4] + '00')
    if not pattern:
        return fail('没有该城市的天气', datas=[])
    last = _day(req.get('date'), datetime.date.today())
    rows = []
    for day in reversed(_days(last - datetime.timedelta(days=6), last)):
        item = dict(pattern[day.toordinal() % len(pattern)])
        item['createDate'] = day.strftime('%Y-%m-%d 00:00:00')
        rows.append(item)
    return ok('查询成功', datas=rows)
