"""Work tab services: the workbench menu with its counts, weather, sign-in records, permissions,
complaints and supervision events (list, search, detail, add, handling, review), the problems of a
patrol trajectory, the report parameters and the organisation's people.

Data keys in data.json: workbench (menu groups, each entry with the user types that see it),
menuPermissions (userId -> menuCode -> permissions), weather (cityCode -> today's weather),
signIns (sign-in records), complaints (complaints and events with their handling records),
qhParams (report items, management units and river sections).

Complaints and events share one store: an event is a record with complaintSource "4" (supervision
message), every other source is a complaint. A record's handling records are kept newest first;
the last one is the submission itself. Its status: 1 pending, 2 in progress, 3 handled, 4 closed.
"""
import datetime

from server import route, ok, fail, page, new_id, now, current_user, files_of, DB, find

EVENT_SOURCE = '4'
WEEK_DAYS = ['星期一', '星期二', '星期三', '星期四', '星期五', '星期六', '星期日']


def the_user(req, key='userId'):
    """The user the request names, else the signed-in one."""
    return find('users', 'userId', req.get(key)) or current_user(req) or {}


def date_of(text):
    return (text or '')[:10]


def complaints():
    """The stored records; seeded ones given as days ago get their dates from today."""
    records = DB.setdefault('complaints', [])
    for record in records:
        if 'daysAgo' in record:
            day = datetime.datetime.now() - datetime.timedelta(days=record.pop('daysAgo'))
            record['complaintDate'] = day.strftime('%Y-%m-%d %H:%M:%S')
            record.setdefault('createTime', record['complaintDate'])
            for deal in record.get('deal', []):
                deal.setdefault('dealDate', record['complaintDate'])
    return records


def find_complaint(event_id):
    for record in complaints():
        if record['complaintEventId'] == event_id:
            return record
    return None


def current_appointee(record):
    deals = record.get('deal', [])
    return deals[0].get('appointUserId', '') if deals else ''


def participants(record):
    ids = {record.get('userId', '')}
    for deal in record.get('deal', []):
        ids.add(deal.get('userId', ''))
        ids.add(deal.get('appointUserId', ''))
    ids.discard('')
    return ids


def deal_reply(req, deal):
    appointee = find('users', 'userId', deal.get('appointUserId', '')) or {}
    handler = find('users', 'userId', deal.get('userId', '')) or {}
    return {
        'dealEventId': deal['dealEventId'],
        'userId': deal.get('userId', ''),
        'userName': deal.get('userName') or handler.get('userName', ''),
        'appointUserId': deal.get('appointUserId', ''),
        'appointUserName': appointee.get('userName', ''),
        'status': deal.get('status', ''),
        'dealDate': deal.get('dealDate', ''),
        'tel': handler.get('tel', ''),
        'result': deal.get('result', ''),
        'reviewOpinion': deal.get('reviewOpinion', ''),
        'dealFile': [{'fileOnlinePath': url} for url in files_of(req, deal['dealEventId'])],
    }


def complaint_reply(req, record):
    photos = record.get('photos', []) + files_of(req, record['complaintEventId'])
    return {
        'complaintEventId': record['complaintEventId'],
        'subRiverId': record.get('riverId', ''),
        'riverName': record.get('riverName', ''),
        'content': record.get('content', ''),
        'desc': record.get('desc', ''),
        'complaintDate': record.get('complaintDate', ''),
        'createTime': record.get('createTime', ''),
        'tLat': record.get('tLat'),
        'tLng': record.get('tLng'),
        'addr': record.get('addr', ''),
        'area': record.get('area', ''),
        'tel': record.get('tel', ''),
        'userName': record.get('userName', ''),
        'userId': record.get('userId', ''),
        'status': record.get('status', ''),
        'complaintSource': record.get('complaintSource', ''),
        'trajectoryId': record.get('trajectoryId', ''),
        'complaintFile': [{'fileOnlinePath': url} for url in photos],
        'dealComplaintInfo': [deal_reply(req, deal) for deal in record.get('deal', [])],
    }


def search_filter(req, records):
    """Status, river name (part of it), date range (yyyy-MM-dd, inclusive) and submitter."""
    status = str(req.get('status', '') or '')
    river = (req.get('riverName', '') or '').strip()
    start = req.get('startTime', '') or ''
    end = req.get('endTime', '') or ''
    chosen = []
    for record in records:
        day = date_of(record.get('complaintDate'))
        if status and record.get('status') != status:
            continue
        if river and river not in record.get('riverName', ''):
            continue
        if start and day < start:
            continue
        if end and day > end:
            continue
        chosen.append(record)
    chosen.sort(key=lambda r: r.get('complaintDate', ''), reverse=True)
    return chosen


def paged(req, records):
    reply = page([complaint_reply(req, r) for r in records], req)
    reply['pages'] = reply['lastPage']
    return reply


# ---- workbench ----

@route('menu/workbench')
def workbench(req):
    user = the_user(req)
    user_type = user.get('userType', '')
    datas = {}
    for group, entries in DB.get('workbench', {}).items():
        datas[group] = [{k: v for k, v in e.items() if k not in ('userTypes', 'count')} for e in entries
                        if not e.get('userTypes') or user_type in e['userTypes']]
    return ok('查询成功', datas=datas)


def pending_for(user_id, events):
    return len([r for r in complaints()
                if (r.get('complaintSource') == EVENT_SOURCE) == events
                and r.get('status') in ('1', '2') and current_appointee(r) == user_id])


@route('menu/workbench/itemCnt')
def workbench_counts(req):
    """Per menu code: the complaints or events waiting for the user to handle them."""
    user_id = the_user(req).get('userId', '')
    counts = {}
    for entries in DB.get('workbench', {}).values():
        for entry in entries:
            code = entry.get('menuCode', '')
            if entry.get('count') == 'complaints':
                counts[code] = str(pending_for(user_id, False))
            elif entry.get('count') == 'events':
                counts[code] = str(pending_for(user_id, True))
    return ok('查询成功', datas=counts)


@route('menu/menuPermission')
def menu_permission(req):
    user_id = the_user(req).get('userId', '')
    return ok('查询成功', datas=DB.get('menuPermissions', {}).get(user_id, {}))


@route('cityWeatherInfo')
def city_weather(req):
    code = req.get('cityCode', '') or ''
    weather = DB.get('weather', {}).get(code)
    if weather is None:
        # a district's code falls back to its city's
        weather = DB.get('weather', {}).get(code[:4] + '00')
    today = datetime.date.today()
    return ok('查询成功', datas={'weather': weather, 'date': today.strftime('%Y-%m-%d'),
                              'weekDay': WEEK_DAYS[today.weekday()]})


@route('appConfigInfo')
def app_config(req):
    config = DB.get('appConfig', {})
    return ok('查询成功', trajectoryFrequency=config.get('trajectoryFrequency', 300),
              locationFrequency=config.get('locationFrequency', 300))


@route('userSignInInfo')
def sign_in_info(req):
    """Sign-in records of a day (createTime): the user's own, or everyone's in currentOrg, each
    with the user's count and rate of signed days in that month so far."""
    day = req.get('createTime', '') or now('%Y-%m-%d')
    user_id = req.get('userId', '') or ''
    org_id = req.get('currentOrg', '') or ''
    records = DB.setdefault('signIns', [])
    chosen = []
    for record in records:
        user = find('users', 'userId', record.get('userId')) or {}
        if date_of(record.get('startTime')) != day:
            continue
        if org_id:
            if user.get('orgId') != org_id:
                continue
        elif user_id and record.get('userId') != user_id:
            continue
        month_days = {date_of(r.get('startTime')) for r in records
                      if r.get('userId') == record.get('userId')
                      and date_of(r.get('startTime'))[:7] == day[:7]
                      and date_of(r.get('startTime')) <= day}
        item = dict(record)
        item['userName'] = user.get('userName', record.get('userName', ''))
        item['monSignCnt'] = len(month_days)
        item['monRate'] = '%d%%' % (100 * len(month_days) // int(day[8:10] or 1))
        chosen.append(item)
    return ok('查询成功', datas=chosen)


# ---- complaints and events ----

@route('ignoreToken/complaintList')
def complaint_list(req):
    """Complaints of the chief (userChiefId): on his rivers, submitted by him or passed to him;
    optionally only those of one submitter (userId)."""
    chief = find('users', 'userId', req.get('userChiefId', '')) or {}
    chief_id = chief.get('userId', '')
    rivers = set(chief.get('followRivers', [])) | {chief.get('subRiverId', '')}
    submitter = req.get('userId', '') or ''
    records = [r for r in complaints() if r.get('complaintSource') != EVENT_SOURCE
               and (r.get('riverId') in rivers or chief_id in participants(r))
               and (not submitter or r.get('userId') == submitter)]
    return paged(req, search_filter(req, records))


@route('eventList')
def event_list(req):
    """Events the user takes part in or that were submitted in the user's organisation."""
    user_id = req.get('userId', '') or ''
    org_id = req.get('orgId', '') or ''
    submitter = req.get('submitterId', '') or ''
    records = []
    for record in complaints():
        if record.get('complaintSource') != EVENT_SOURCE:
            continue
        author = find('users', 'userId', record.get('userId')) or {}
        if user_id not in participants(record) and (not org_id or author.get('orgId') != org_id):
            continue
        if submitter and record.get('userId') != submitter:
            continue
        records.append(record)
    return paged(req, search_filter(req, records))


@route('ignoreToken/complaintDetailInfo')
def complaint_detail(req):
    record = find_complaint(req.get('complaintEventId', ''))
    if record is None:
        return fail('没有该记录', datas=[])
    return ok('查询成功', datas=[complaint_reply(req, record)])


@route('riverComplaintInfo')
def river_complaint_info(req):
    """The problems found on one patrol trajectory, or the one problem asked by its event id."""
    trajectory = req.get('trajectoryId', '') or ''
    event_id = req.get('complaintEventId', '') or ''
    records = [r for r in complaints() if (trajectory and r.get('trajectoryId') == trajectory)
               or (event_id and r.get('complaintEventId') == event_id)]
    records.sort(key=lambda r: r.get('complaintDate', ''), reverse=True)
    return paged(req, records)


@route('addComplaintInfo')
def add_complaint(req):
    event_id = req.get('complaintEventId', '') or ''
    user = the_user(req)
    appointee = find('users', 'userId', req.get('appointUserId', '') or '')
    if not event_id:
        return fail('缺少事件编号')
    if not (req.get('desc', '') or '').strip():
        return fail('情况描述不能为空')
    if appointee is None:
        return fail('处理人不能为空')
    if find_complaint(event_id) is not None:
        return fail('该事件已提交')
    river_name = req.get('riverName', '') or ''
    river = find('rivers', 'riverName', river_name) or {}
    stamp = now()
    complaints().append({
        'complaintEventId': event_id,
        'riverId': req.get('riverId', '') or river.get('riverId', ''),
        'riverName': river_name,
        'userId': user.get('userId', ''),
        'userName': user.get('userName', ''),
        'tel': user.get('tel', ''),
        'complaintDate': stamp,
        'createTime': stamp,
        'complaintSource': str(req.get('complaintSource', '2')),
        'content': req.get('content', '') or '',
        'desc': req.get('desc'),
        'tLat': req.get('tLat'),
        'tLng': req.get('tLng'),
        'addr': req.get('addr', '') or '',
        'area': req.get('area', '') or '',
        'trajectoryId': req.get('trajectoryId', '') or '',
        'status': '1',
        'deal': [{'dealEventId': new_id(), 'userId': user.get('userId', ''),
                  'appointUserId': appointee['userId'], 'status': '1', 'dealDate': stamp,
                  'result': req.get('desc')}],
    })
    return ok('上报成功')


@route('handComplaintInfo')
def hand_complaint(req):
    """A handling step: "2" pass on, "4" finish, "5" review returns it, "6" review closes it.
    The record takes complaintStatus and gets the step as its newest handling record."""
    record = find_complaint(req.get('complaintEventId', '') or '')
    if record is None:
        return fail('没有该记录')
    result = (req.get('result', '') or '').strip()
    if not result:
        return fail('处理意见不能为空')
    status = str(req.get('complaintStatus', '') or '')
    if status not in ('1', '2', '3', '4'):
        return fail('状态不正确')
    user = the_user(req)
    deal = {'dealEventId': req.get('dealEventId', '') or new_id(), 'userId': user.get('userId', ''),
            'appointUserId': req.get('appointUserId', '') or '', 'status': str(req.get('status', '')),
            'dealDate': now(), 'result': result}
    if req.get('reviewOpinion'):
        deal['reviewOpinion'] = req.get('reviewOpinion')
    record['status'] = status
    record.setdefault('deal', []).insert(0, deal)
    return ok('处理成功')


# ---- shared parameters ----

@route('qhDailyParams')
def qh_daily_params(req):
    """A4_1 work items ("name-unit"), A4_3 management units, A4_4 rivers, A4_5 the sections of
    each river (ending with "其他" for one typed in)."""
    params = DB.get('qhParams', {})
    sections = params.get('sections', {})
    rivers = DB.get('rivers', [])
    by_river = {}
    for river in rivers:
        by_river[river['riverName']] = sections.get(river['riverId'], []) + ['其他']
    return ok('查询成功', datas={
        'A4_1': params.get('items', []),
        'A4_3': params.get('units', []),
        'A4_4': [river['riverName'] for river in rivers],
        'A4_5': by_river,
    })


def org_users(org_id):
    return [{'userId': u['userId'], 'userName': u.get('userName', ''), 'userCode': u.get('userCode', '')}
            for u in DB.get('users', []) if u.get('orgId') == org_id]


@route('users/portalOrgUser')
def portal_org_user(req):
    """The organisation (orgId) with its own people and its child organisations with theirs;
    an organisation without children has no "children" key (the pickers then list it itself)."""
    org = find('orgs', 'orgId', req.get('orgId', '') or '')
    if org is None:
        return fail('没有该机构', datas={})
    datas = {'orgId': org['orgId'], 'orgName': org['orgName'], 'users': org_users(org['orgId'])}
    children = [{'orgId': o['orgId'], 'orgName': o['orgName'], 'users': org_users(o['orgId'])}
                for o in DB.get('orgs', []) if o.get('parentId') == org['orgId']]
    if children:
        datas['children'] = children
    return ok('查询成功', datas=datas)
