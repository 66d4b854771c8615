"""My tab and the older governance screens: users/opinion (suggestions, stored), users/log (a
user's visits to a module, stored), versionInfo (the newest app version and where its package is)
and appPackage/<versionId> (the package's bytes), the head image (an upload to file/upload with
cover "Y" and eventId = the user's userId becomes the user's fileOnlinePath, which login and the
user lists then return), riverGovernance (governance projects of a city, with their completion)
and riverGovernanceStage/<governanceId> (the stages of one project).

Data keys in data.json: appVersions (released versions: versionId, updateMsg, updateFlag "1" must
update / "2" may update, apkSize in bytes of the package), riverGovernances (projects: river, city
code, dates, person and org in charge), riverGovernanceStages (stages of the projects: sequence,
name, content, isOver "是" once finished).
Kept in memory: opinions (suggestions), userLogs (module visits).

A package's bytes are generated from its version record (a header naming the version, padded to
apkSize), so the same version always downloads the same bytes.
"""
from server import route, ok, fail, new_id, now, current_user, base_url, DB, ROUTES, find


# ---- suggestions and logs ----

@route('users/opinion')
def opinion(req):
    text = (req.get('opinion', '') or '').strip()
    if not text:
        return fail('内容不能为空！')
    user = find('users', 'userId', req.get('userId', '')) or current_user(req) or {}
    DB.setdefault('opinions', []).append({
        'opinionId': new_id(), 'userId': user.get('userId', ''), 'userName': user.get('userName', ''),
        'opinion': text, 'createTime': now()})
    return ok('提交成功')


@route('users/log')
def user_log(req):
    user = find('users', 'userId', req.get('userId', '')) or current_user(req)
    if user is None:
        return fail('请先登录！')
    module = str(req.get('module', '') or '')
    if not module:
        return fail('缺少模块编号')
    DB.setdefault('userLogs', []).append({'userId': user['userId'], 'module': module,
                                          'createTime': now()})
    return ok('记录成功')


# ---- app version and update package ----

def _version_key(version_id):
    return tuple(int(part) for part in str(version_id).split('.'))


def _version(version_id):
    for record in DB.get('appVersions', []):
        if record.get('versionId') == version_id:
            return record
    return None


def _package_bytes(record):
    head = ('RiverChief update package %s\n%s\n' % (record['versionId'], record.get('updateMsg', ''))).encode('utf-8')
    size = max(int(record.get('apkSize', 0) or 0), len(head))
    line = ('version %s\n' % record['versionId']).encode('utf-8')
    body = (line * (size // len(line) + 1))[:size - len(head)]
    return head + body


@route('versionInfo')
def version_info(req):
    versions = DB.get('appVersions', [])
    if not versions:
        return fail('没有版本信息')
    newest = max(versions, key=lambda v: _version_key(v['versionId']))
    return ok('查询成功', versionId=newest['versionId'], updateMsg=newest.get('updateMsg', ''),
              updateFlag=newest.get('updateFlag', '2'),
              apkUrl=base_url(req) + 'appPackage/' + newest['versionId'])


@route('appPackage')
def app_package(req):
    record = _version(req.tail())
    if record is None:
        return None
    return _package_bytes(record), 'application/vnd.android.package-archive'


# ---- head image: an upload with cover "Y" for a user's own id becomes that user's image ----

_upload = ROUTES['file/upload']


@route('file/upload')
def upload_with_head_image(req):
    reply = _upload(req)
    if reply.get('status') == '0' and req.form.get('cover', 'N') == 'Y':
        user = find('users', 'userId', req.form.get('eventId', ''))
        if user is not None:
            user['fileOnlinePath'] = reply['datas'][0]['fileOnlinePath']
    return reply


# ---- river governance (older version screens) ----

def _river(river_id):
    return find('rivers', 'riverId', river_id) or {}


def _stages(governance_id):
    stages = [s for s in DB.get('riverGovernanceStages', []) if s.get('governanceId') == governance_id]
    stages.sort(key=lambda s: int(s.get('stageSeq', 0)))
    return stages


def _percent(governance_id):
    stages = _stages(governance_id)
    if not stages:
        return ''
    done = len([s for s in stages if s.get('isOver') == '是'])
    value = round(done * 100.0 / len(stages), 1)
    return ('%d' % value if value == int(value) else '%s' % value) + '%'


@route('riverGovernance')
def river_governance(req):
    area = req.get('area', '') or ''
    datas = []
    for item in DB.get('riverGovernances', []):
        if area and item.get('area') != area:
            continue
        datas.append({
            'governanceId': item['governanceId'], 'subRiverId': item.get('subRiverId', ''),
            'RIVER_NAME': _river(item.get('subRiverId')).get('riverName', ''),
            'startDate': item.get('startDate', ''), 'endDate': item.get('endDate', ''),
            'governanceName': item.get('governanceName', ''),
            'governanceOrg': item.get('governanceOrg', ''),
            'per': _percent(item['governanceId'])})
    datas.sort(key=lambda d: d['startDate'], reverse=True)
    return ok('查询成功', datas=datas)


@route('riverGovernanceStage')
def river_governance_stage(req):
    governance_id = req.tail()
    if not any(g['governanceId'] == governance_id for g in DB.get('riverGovernances', [])):
        return fail('没有该治理项目', datas=[])
    return ok('查询成功', datas=[dict(s) for s in _stages(governance_id)])
