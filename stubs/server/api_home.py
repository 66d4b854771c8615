"""Home tab services: the followed river (user/riverInfo), the followed rivers (river/extraRiver),
the area tree with every river to pick from (user/extraRiver), following a river
(user/addUserRiver), the counts of the module grid (suspectedRiverPollutionCount,
user/riverStationCount), the rivers near the user (user/nearRiverInfoList), river sign-ins
(queryCheckInInfo, userRiverSignIn) and the map layers of a river: pollution sources
(riverPollution), sewage outlets (sewageOutfall), sections (riverSection) and sluice/pump stations
(riverSluice).

Data keys in data.json: regionCities (cityCode -> city and province names, centre), riverDetails
(riverId -> sheriff, phones, responsible unit), pollutionSources, sewageOutfalls, riverSections,
riverSluices (records of a river by riverId; a record without tLat/tLng has no place on the map),
riverSignIns (stored sign-ins). Counts also read the keys of other areas: monitors (water
quality) and videos (video monitoring), each record naming its river by subRiverId or riverId.
"""
import datetime
import math

from server import route, ok, fail, now, current_user, DB, find, page_of


# ---- rivers, areas, users ----

def _user(req):
    """The signed-in user, else the one the request names by userId."""
    user = current_user(req)
    if user:
        return user
    return find('users', 'userId', req.get('userId', ''))


def _area(area_code):
    for area in DB.get('areas', []):
        if area.get('areaCode') == area_code:
            return area
    return {}


def _city(city_code):
    return DB.get('regionCities', {}).get(city_code, {})


def _lng_lat_str(river):
    """The course as the app reads it: "lng,lat" pairs joined by ";"."""
    return ';'.join('%s,%s' % (lng, lat) for lat, lng in river.get('course', []))


def _river_row(river):
    """One river with the names the app parses (subRiverId, userName for the chief, ...)."""
    area = _area(river.get('areaCode'))
    city = _city(area.get('cityCode', ''))
    detail = DB.get('riverDetails', {}).get(river['riverId'], {})
    start, end = river.get('startPoint', ''), river.get('endPoint', '')
    return {
        'subRiverId': river['riverId'],
        'riverName': river.get('riverName', ''),
        'length': river.get('riverLength', ''),
        'startEndPoint': '%s-%s' % (start, end) if start or end else '',
        'userName': river.get('riverChief', ''),
        'sheriffName': detail.get('sheriffName', ''),
        'superviseTel': detail.get('superviseTel', ''),
        'complaintsTel': detail.get('complaintsTel', ''),
        'orgName': detail.get('orgName', ''),
        'grade': river.get('riverLevel', ''),
        'tLngLatStr': _lng_lat_str(river),
        'provCode': city.get('provCode', ''),
        'provName': city.get('provName', ''),
        'cityCode': area.get('cityCode', ''),
        'cityName': city.get('cityName', ''),
        'areaCode': river.get('areaCode', ''),
        'areaName': area.get('areaName', ''),
    }


def _followed(user):
    """The user's followed rivers, the current one first."""
    current = user.get('subRiverId', '')
    others = [i for i in user.get('followRivers', []) if i != current]
    return ([current] if current else []) + others


@route('user/riverInfo')
def river_info(req):
    """The river the user follows now (none: an empty list)."""
    user = _user(req)
    river_id = user.get('subRiverId', '') if user else req.get('subRiverId', '')
    river = find('rivers', 'riverId', river_id)
    return ok('查询成功', datas=[_river_row(river)] if river else [])


@route('river/extraRiver')
def followed_rivers(req):
    """The rivers the user follows, to switch between them."""
    user = _user(req)
    if not user:
        return fail('用户不存在')
    rivers = [find('rivers', 'riverId', i) for i in _followed(user)]
    return ok('查询成功', datas=[_river_row(r) for r in rivers if r])


@route('user/extraRiver')
def area_rivers(req):
    """Every river of the user's province, paged, and that province as an area tree
    (province -> cities -> counties, each node areaCode/areaName/children)."""
    user = _user(req) or {}
    prov_code = user.get('provCode', '')
    rows = [_river_row(r) for r in DB.get('rivers', [])]
    if prov_code:
        rows = [r for r in rows if r['provCode'] == prov_code]
    cities = []
    for city_code, city in sorted(DB.get('regionCities', {}).items()):
        if prov_code and city.get('provCode') != prov_code:
            continue
        prov_code = prov_code or city.get('provCode', '')
        counties = [{'areaCode': a['areaCode'], 'areaName': a['areaName']}
                    for a in DB.get('areas', []) if a.get('cityCode') == city_code]
        cities.append({'areaCode': city_code, 'areaName': city.get('cityName', ''),
                       'children': counties})
    prov_name = next((c.get('provName') for c in DB.get('regionCities', {}).values()
                      if c.get('provCode') == prov_code), '')
    area = {'areaCode': prov_code, 'areaName': prov_name, 'children': cities}
    return ok('查询成功', datas=page_of(rows, req), area=area)


@route('user/addUserRiver')
def follow_river(req):
    """Makes subRiverId the user's current river and adds it to the followed ones."""
    user = _user(req)
    if not user:
        return fail('用户不存在')
    river = find('rivers', 'riverId', req.get('subRiverId', ''))
    if not river:
        return fail('河道不存在')
    user['subRiverId'] = river['riverId']
    user['riverName'] = river['riverName']
    follows = user.setdefault('followRivers', [])
    if river['riverId'] not in follows:
        follows.append(river['riverId'])
    return ok('关注成功')


# ---- counts of the module grid ----

def _of_river(records, river_id):
    return [r for r in records if (r.get('subRiverId') or r.get('riverId')) == river_id]


@route('suspectedRiverPollutionCount')
def suspected_pollution_count(req):
    """The river's pollution sources that are not confirmed (category other than "1")."""
    sources = _of_river(DB.get('pollutionSources', []), req.get('subRiverId', ''))
    return ok('查询成功', datas=len([s for s in sources if s.get('category') != '1']))


@route('user/riverStationCount')
def station_count(req):
    """The river's water quality monitors, pollution sources and videos."""
    river_id = req.get('subRiverId', '')
    return ok('查询成功', datas={
        'monitorCnt': len(_of_river(DB.get('monitors', []), river_id)),
        'pollutionCnt': len(_of_river(DB.get('pollutionSources', []), river_id)),
        'videoCnt': len(_of_river(DB.get('videos', []), river_id)),
    })


# ---- nearby rivers ----

def _distance(lat1, lng1, lat2, lng2):
    """Metres between two points on the earth (haversine)."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def _nearest_point(river, lat, lng):
    points = river.get('course') or [[river.get('lat'), river.get('lng')]]
    return min(_distance(lat, lng, p[0], p[1]) for p in points if p[0] is not None)


@route('user/nearRiverInfoList')
def near_rivers(req):
    """The rivers of the city areaCode, nearest first: measured from tLat/tLng when sent, else
    from the user's current river, else from the city centre. Paged."""
    city_code = req.get('areaCode', '')
    rivers = [r for r in DB.get('rivers', []) if _area(r.get('areaCode')).get('cityCode') == city_code]
    user = _user(req) or {}
    here = find('rivers', 'riverId', user.get('subRiverId', ''))
    city = _city(city_code)
    if req.get('tLat', '') != '' and req.get('tLng', '') != '':
        lat, lng = float(req.get('tLat')), float(req.get('tLng'))
    elif here:
        lat, lng = here['lat'], here['lng']
    else:
        lat, lng = city.get('lat', 0.0), city.get('lng', 0.0)
    rows = []
    for river in sorted(rivers, key=lambda r: _nearest_point(r, lat, lng)):
        row = _river_row(river)
        row['distance'] = round(_nearest_point(river, lat, lng))
        rows.append(row)
    return ok('查询成功', datas=page_of(rows, req))


# ---- river sign-ins ----

@route('queryCheckInInfo')
def sign_in_history(req):
    """The user's sign-ins on subRiverId in the month of dateParam (yyyyMMdd), newest first, and
    the number of days signed in that month."""
    day = str(req.get('dateParam', '') or now('%Y%m%d'))
    month = '%s-%s' % (day[:4], day[4:6])
    user = _user(req) or {}
    signs = [s for s in DB.get('riverSignIns', [])
             if s.get('userId') == user.get('userId')
             and s.get('subRiverId') == req.get('subRiverId', '')
             and s.get('signDate', '')[:7] == month]
    signs.sort(key=lambda s: (s['signDate'], s['startTime']), reverse=True)
    days = {s['signDate'] for s in signs}
    return ok('查询成功', datas={'signinCount': str(len(days)), 'siginInfo': signs})


@route('userRiverSignIn')
def sign_in(req):
    """Stores a sign-in at tLat/tLng on subRiverId for today; refused without a river or a
    position (0, 0 is what the app sends before it has one)."""
    user = _user(req)
    if not user:
        return fail('用户不存在')
    if not find('rivers', 'riverId', req.get('subRiverId', '')):
        return fail('请先关注河道')
    try:
        lat, lng = float(req.get('tLat', 0) or 0), float(req.get('tLng', 0) or 0)
    except (TypeError, ValueError):
        lat, lng = 0.0, 0.0
    if lat == 0 and lng == 0:
        return fail('未获取到位置，签到失败')
    today = datetime.datetime.now()
    DB.setdefault('riverSignIns', []).append({
        'userId': user['userId'], 'subRiverId': req.get('subRiverId'),
        'signDate': today.strftime('%Y-%m-%d'), 'startTime': today.strftime('%H:%M:%S'),
        'endTime': '', 'tLat': lat, 'tLng': lng, 'signAddr': req.get('signAddr', '') or ''})
    return ok('签到成功')


# ---- map layers of a river ----

def _layer(req, key, id_keys):
    """The records of subRiverId in DB[key], narrowed by each id of id_keys that the request
    sends, with the river's name as subRiverName; one page in datas.list."""
    river_id = req.get('subRiverId', '')
    river = find('rivers', 'riverId', river_id) or {}
    rows = []
    for record in _of_river(DB.get(key, []), river_id):
        if any(req.get(k, '') and record.get(k) != req.get(k) for k in id_keys):
            continue
        row = dict(record)
        row.pop('riverId', None)
        row['subRiverId'] = river_id
        row['subRiverName'] = river.get('riverName', '')
        rows.append(row)
    return ok('查询成功', datas=page_of(rows, req))


@route('riverPollution')
def pollution_sources(req):
    return _layer(req, 'pollutionSources', ['pollutionId'])


@route('sewageOutfall')
def sewage_outfalls(req):
    return _layer(req, 'sewageOutfalls', ['sewageOutfallId', 'pollutionId'])


@route('riverSection')
def river_sections(req):
    return _layer(req, 'riverSections', ['sectionId'])


@route('riverSluice')
def river_sluices(req):
    return _layer(req, 'riverSluices', ['sluiceId'])
