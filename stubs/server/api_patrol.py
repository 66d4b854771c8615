"""Patrol and check-in services: patrol tracks (sent in chunks while recording, or whole at the
end), the patrol records of a user with their counts, one record's track and problems, the org's
patrol people and maintenance workers on the map, a worker's location track, the org's people,
and the check-ins (clock in, clock out, month states, the org's statistics of the day).

Data keys in data.json: trajectories (patrol records: id, userId, subRiverId, createTime, endTime,
duration, length in metres, trajectoryStatus "0" recording / "1" finished, chunks: tempIndex ->
"lng,lat;" text; seeded ones give daysAgo and get their dates from today), orgLeaders (orgId ->
the userId of its leader), signIns (check-ins: userId, startTime, startAddr, endTime, endAddr;
seeded ones give daysAgo, with start and end as "HH:mm:ss"). Also read: users, orgs, rivers,
complaints (the problems, tied to a patrol by trajectoryId) and userLocations (the reports of
addUserLocation, in api_start).

A patrol's track is its chunks joined in tempIndex order. A person on the patrol map is "0"
patrolling (latest record still recording), "1" online (clocked in today and not out, or a
location report today) or "2" offline.
"""
import datetime

from server import route, ok, fail, now, current_user, DB, find


def _river_name(river_id):
    return (find('rivers', 'riverId', river_id) or {}).get('riverName', '')


def _org_tree(org_id):
    """The org and all orgs under it, the org first."""
    ids = [org_id]
    for current in ids:
        ids.extend(o['orgId'] for o in DB.get('orgs', []) if o.get('parentId') == current)
    return ids


def _org_users(org_id):
    tree = _org_tree(org_id)
    return [u for u in DB.get('users', []) if u.get('orgId') in tree]


def _days_ago(days, clock):
    day = datetime.datetime.now() - datetime.timedelta(days=days)
    return day.strftime('%Y-%m-%d ') + clock


def _today():
    return now('%Y-%m-%d')


def _number(value, default=0.0):
    try:
        return float(value)
    except (TypeError, ValueError):
        return default


# ---- patrol records ----

def _trajectories():
    return DB.setdefault('trajectories', [])


def _find_trajectory(record_id):
    for record in _trajectories():
        if record['id'] == record_id:
            return record
    return None


def _content(record):
    chunks = record.get('chunks', {})
    return ''.join(chunks[k] for k in sorted(chunks, key=int))


def _complaints_of(record_id):
    return [c for c in DB.get('complaints', []) if record_id and c.get('trajectoryId') == record_id]


def _last_point(record):
    pairs = [p for p in _content(record).split(';') if p and p != 'null']
    if not pairs:
        return None
    lng, lat = pairs[-1].split(',')
    return float(lat), float(lng)


def _save_trajectory(req, whole):
    record_id = req.get('id', '') or ''
    if not record_id:
        return fail('缺少巡河记录编号')
    user = find('users', 'userId', req.get('userId', '') or '') or current_user(req)
    if user is None:
        return fail('请先登录！')
    record = _find_trajectory(record_id)
    if record is None:
        record = {'id': record_id, 'userId': user['userId'], 'chunks': {},
                  'trajectoryStatus': '0'}
        _trajectories().append(record)
    elif record['userId'] != user['userId']:
        return fail('不能修改他人的巡河记录')
    record['subRiverId'] = req.get('subRiverId', '') or record.get('subRiverId', '')
    record['createTime'] = req.get('startTime', '') or record.get('createTime', now())
    record['endTime'] = req.get('endTime', '') or record.get('endTime', '')
    record['duration'] = req.get('duration', '') or record.get('duration', '00:00:00')
    record['length'] = _number(req.get('length'), record.get('length', 0))
    content = req.get('content', '') or ''
    if whole:
        record['chunks'] = {'1': content}
        record['trajectoryStatus'] = '1'
    else:
        index = str(int(_number(req.get('tempIndex'), 1)))
        record['chunks'][index] = content
        if str(req.get('isOver', '0')) == '1':
            record['trajectoryStatus'] = '1'
    return ok('上传成功')


@route('addRiverTrajectoryTemp')
def add_trajectory_temp(req):
    """One chunk (tempIndex) of a patrol; isOver "1" finishes the patrol."""
    return _save_trajectory(req, False)


@route('addRiverTrajectory')
def add_trajectory(req):
    """A finished patrol sent whole: its content replaces the chunks received before."""
    return _save_trajectory(req, True)


def _of_user(req):
    user_id = req.get('userId', '') or (current_user(req) or {}).get('userId', '')
    river_id = req.get('subRiverId', '') or ''
    return [r for r in _trajectories() if r['userId'] == user_id
            and (not river_id or r.get('subRiverId') == river_id)]


def _row(record):
    return {
        'id': record['id'],
        'userId': record['userId'],
        'subRiverId': record.get('subRiverId', ''),
        'subRiverName': _river_name(record.get('subRiverId', '')),
        'createTime': record.get('createTime', ''),
        'endTime': record.get('endTime', ''),
        'duration': record.get('duration', '00:00:00'),
        'length': record.get('length', 0),
        'complaintCnt': len(_complaints_of(record['id'])),
        'trajectoryStatus': record.get('trajectoryStatus', '0'),
    }


@route('riverTrajectoryList')
def trajectory_list(req):
    """The user's patrols (on subRiverId when given) started in month (yyyy-MM), newest first."""
    month = req.get('month', '') or now('%Y-%m')
    records = [r for r in _of_user(req) if r.get('createTime', '')[:7] == month]
    records.sort(key=lambda r: r.get('createTime', ''), reverse=True)
    return ok('查询成功', datas=[_row(r) for r in records])


@route('userTrajectoryCount')
def trajectory_count(req):
    """All the user's patrols (cnt), those of month (monthCnt) and their length in metres."""
    month = req.get('month', '') or now('%Y-%m')
    records = _of_user(req)
    in_month = [r for r in records if r.get('createTime', '')[:7] == month]
    return ok('查询成功', datas={'cnt': len(records), 'monthCnt': len(in_month),
                              'monthLength': sum(_number(r.get('length')) for r in in_month)})


@route('riverTrajectoryDetail')
def trajectory_detail(req):
    record = _find_trajectory(req.get('id', '') or '')
    if record is None:
        return fail('没有该巡河记录')
    reply = _row(record)
    reply['content'] = _content(record)
    reply['complaintInfos'] = [{'complaintEventId': c['complaintEventId'],
                                'trajectoryId': c.get('trajectoryId', ''),
                                'tLat': c.get('tLat'), 'tLng': c.get('tLng')}
                               for c in _complaints_of(record['id'])]
    return ok('查询成功', datas=reply)


# ---- people on the map ----

def _open_sign_in(user_id, day):
    for record in _sign_ins():
        if record['userId'] == user_id and record['startTime'][:10] == day and not record.get('endTime'):
            return record
    return None


def _last_location(user_id):
    reports = [r for r in DB.get('userLocations', []) if r.get('userId') == user_id]
    return reports[-1] if reports else None


def _online(user):
    last = _last_location(user['userId'])
    return _open_sign_in(user['userId'], _today()) is not None or (
        last is not None and last.get('createTime', '')[:10] == _today())


@route('orgTrajectoryDetailList')
def org_trajectory_list(req):
    """The patrol people of orgId and the orgs under it, each with the latest patrol."""
    org_id = req.get('orgId', '') or ''
    if find('orgs', 'orgId', org_id) is None:
        return fail('没有该机构')
    datas = []
    for user in _org_users(org_id):
        records = sorted((r for r in _trajectories() if r['userId'] == user['userId']),
                         key=lambda r: r.get('createTime', ''))
        latest = records[-1] if records else None
        item = {'id': '', 'userId': user['userId'], 'userName': user.get('userName', ''),
                'subRiverId': user.get('subRiverId', ''),
                'subRiverName': _river_name(user.get('subRiverId', '')),
                'duration': '00:00:00', 'length': 0, 'complaintCnt': 0}
        if latest is not None:
            item.update({k: v for k, v in _row(latest).items() if k != 'trajectoryStatus'})
        point = None
        if latest is not None and latest.get('trajectoryStatus') == '0':
            item['trajectoryStatus'] = '0'
            point = _last_point(latest)
        else:
            item['trajectoryStatus'] = '1' if _online(user) else '2'
        if point is None:
            last = _last_location(user['userId'])
            if last is not None:
                point = (last['tLat'], last['tLng'])
        if point is not None:
            item['tLat'], item['tLng'] = point
        datas.append(item)
    return ok('查询成功', datas=datas)


@route('orgUserLocation')
def org_user_location(req):
    """The maintenance workers of orgId and the orgs under it with their last location."""
    org_id = req.get('orgId', '') or ''
    if find('orgs', 'orgId', org_id) is None:
        return fail('没有该机构')
    leaders = DB.get('orgLeaders', {})
    datas = []
    for user in _org_users(org_id):
        last = _last_location(user['userId'])
        item = {'userId': user['userId'], 'userName': user.get('userName', ''),
                'orgId': user.get('orgId', ''), 'orgName': (find('orgs', 'orgId', user.get('orgId')) or {}).get('orgName', ''),
                'onlineStatus': '1' if _online(user) else '0',
                'leaderRole': '1' if leaders.get(user.get('orgId')) == user['userId'] else '0',
                'createTime': last['createTime'] if last else ''}
        if last is not None:
            item['tLat'], item['tLng'] = last['tLat'], last['tLng']
        datas.append(item)
    return ok('查询成功', datas=datas, orgIds=_org_tree(org_id))


@route('userLocationTrajectory')
def user_location_trajectory(req):
    """The user's location reports of the day of the last one, as "lng,lat" pairs joined by ";"."""
    reports = [r for r in DB.get('userLocations', []) if r.get('userId') == req.get('userId', '')]
    if not reports:
        return fail('没有查询到数据')
    day = reports[-1].get('createTime', '')[:10]
    track = ';'.join('%s,%s' % (r['tLng'], r['tLat']) for r in reports
                     if r.get('createTime', '')[:10] == day)
    return ok('查询成功', datas={'userId': req.get('userId'), 'locationTrajectory': track})


@route('users/portalUserInfo')
def portal_user_info(req):
    """The people of orgId and the orgs under it, narrowed by part of the name and of the phone."""
    org_id = req.get('orgId', '') or ''
    name = (req.get('userName', '') or '').strip()
    tel = (req.get('tel', '') or '').strip()
    people = _org_users(org_id) if org_id else DB.get('users', [])
    datas = [{'userId': u['userId'], 'userName': u.get('userName', ''), 'userCode': u.get('userCode', ''),
              'tel': u.get('tel', ''), 'orgId': u.get('orgId', ''),
              'orgName': (find('orgs', 'orgId', u.get('orgId')) or {}).get('orgName', '')}
             for u in people if name in u.get('userName', '') and tel in u.get('tel', '')]
    return ok('查询成功', datas=datas)


# ---- check-in ----

def _sign_ins():
    return DB.setdefault('signIns', [])


@route('addUserSignIn')
def add_sign_in(req):
    """signInType "1" clocks in (once a day), "2" clocks out today's open check-in; both need
    the place (tLat, tLng) where it is done."""
    user = find('users', 'userId', req.get('userId', '') or '') or current_user(req)
    if user is None:
        return fail('请先登录！')
    lat, lng = _number(req.get('tLat')), _number(req.get('tLng'))
    if lat == 0 or lng == 0:
        return fail('定位失败，请重新定位后打卡')
    sign_type = str(req.get('signInType', '') or '')
    today = _today()
    addr = req.get('addr', '') or ''
    if sign_type == '1':
        if any(r['userId'] == user['userId'] and r['startTime'][:10] == today for r in _sign_ins()):
            return fail('今天已打过上班卡')
        _sign_ins().append({'userId': user['userId'], 'startTime': now(), 'startAddr': addr,
                            'startLat': lat, 'startLng': lng, 'endTime': '', 'endAddr': ''})
        return ok('上班打卡成功')
    if sign_type == '2':
        record = _open_sign_in(user['userId'], today)
        if record is None:
            return fail('今天还没有上班打卡')
        record.update({'endTime': now(), 'endAddr': addr, 'endLat': lat, 'endLng': lng})
        return ok('下班打卡成功')
    return fail('打卡类型不正确')


@route('userSignInState')
def sign_in_state(req):
    """The user's check-in days of month (yyyy-MM): "2" clocked in and out, "1" never clocked out
    (an earlier day), "0" today still open."""
    user_id = req.get('userId', '') or (current_user(req) or {}).get('userId', '')
    month = req.get('month', '') or now('%Y-%m')
    today = _today()
    datas = []
    for record in sorted(_sign_ins(), key=lambda r: r['startTime']):
        day = record['startTime'][:10]
        if record['userId'] != user_id or day[:7] != month:
            continue
        state = '2' if record.get('endTime') else ('0' if day == today else '1')
        datas.append({'day': day, 'signInState': state})
    return ok('查询成功', datas=datas)


@route('userSignInCurrentStatistics')
def sign_in_statistics(req):
    """Today's check-ins of each org (orgId and those under it, with people): people clocked in
    today (dayCnt), check-ins this month (monthCnt) and their share of the working days so far
    (people x days of the month up to today) as monthRate."""
    org_id = req.get('orgId', '') or ''
    if find('orgs', 'orgId', org_id) is None:
        return fail('没有该机构', datas=[])
    today = _today()
    days_so_far = int(today[8:10])
    datas = []
    for current in _org_tree(org_id):
        people = {u['userId'] for u in DB.get('users', []) if u.get('orgId') == current}
        if not people:
            continue
        month = [r for r in _sign_ins() if r['userId'] in people and r['startTime'][:7] == today[:7]
                 and r['startTime'][:10] <= today]
        day_cnt = len({r['userId'] for r in month if r['startTime'][:10] == today})
        datas.append({'orgId': current, 'orgName': find('orgs', 'orgId', current).get('orgName', ''), 'day': today,
                      'dayCnt': str(day_cnt), 'monthCnt': str(len(month)),
                      'monthRate': '%d%%' % (100 * len(month) // (len(people) * days_so_far))})
    return ok('查询成功', datas=datas)


def _date_seeds():
    """Seeded records give daysAgo and times of day; they get their dates from today when the
    data is loaded, so every service reading them (userSignInInfo in api_work too) sees dates."""
    for record in _trajectories():
        if 'daysAgo' in record:
            days = record.pop('daysAgo')
            record['createTime'] = _days_ago(days, record['createTime'])
            if record.get('endTime'):
                record['endTime'] = _days_ago(days, record['endTime'])
    for record in _sign_ins():
        if 'daysAgo' in record:
            days = record.pop('daysAgo')
            record['startTime'] = _days_ago(days, record['startTime'])
            if record.get('endTime'):
                record['endTime'] = _days_ago(days, record['endTime'])


_date_seeds()
