"""Start services: the SMS code, sign-in (phone and code, or the saved session's userCode and
token), WeChat sign-in and phone binding, the invite code and the real-name certification, and the
location reports of the check-in service.

Data keys in data.json: mainMenu (the bottom tabs every login reply carries: menuCode, menuName,
menuShowLevel, "0" keeps a tab hidden), inviteCodes (regCode -> the organisation it joins).
Kept in memory: smsCodes (phone -> the last code sent), userLocations (reports of
addUserLocation, oldest first; the user's last one is also kept on the user as tLat/tLng).

There is no SMS gateway here: the code "sent" to a phone is printed on the server's output
("SMS <phone>: <code>").
"""
import random
import sys

from server import route, ok, fail, new_id, now, current_user, DB, find

# reply field -> user field, as LoginBaseActivity.setAppInfo reads datas[0]
USER_FIELDS = {
    'userId': 'userId', 'userName': 'userName', 'userCode': 'userCode', 'userType': 'userType',
    'tel': 'tel', 'regTime': 'regTime', 'isCertification': 'isCertification',
    'identityCard': 'identityCard', 'jobDesc': 'jobDesc', 'eamil': 'eamil', 'weix': 'weix',
    'qq': 'qq', 'subRiverId': 'subRiverId', 'riverName': 'riverName', 'areaCode': 'areaCode',
    'areaName': 'areaName', 'provCoded': 'provCode', 'provName': 'provName',
    'cityCode': 'cityCode', 'cityName': 'cityName', 'cityAreaCode': 'cityAreaCode',
    'cityAreaName': 'cityAreaName', 'portalUserId': 'portalUserId',
    'fileOnlinePath': 'fileOnlinePath',
}


def is_phone(tel):
    return isinstance(tel, str) and len(tel) == 11 and tel.isdigit() and tel.startswith('1')


def check_code(tel, code):
    """True when code is the last one sent to tel; a code serves one sign-in only."""
    codes = DB.setdefault('smsCodes', {})
    if not code or codes.get(tel) != code:
        return False
    del codes[tel]
    return True


def register(tel):
    """A new user for a phone number the server does not know yet, not yet certified."""
    user = {
        'userId': new_id(), 'userCode': tel, 'userName': '用户' + tel[-4:], 'tel': tel,
        'userType': '2', 'staffId': new_id(), 'orgId': '', 'orgName': '', 'portalUserId': '',
        'regTime': now(), 'isCertification': '0', 'identityCard': '', 'jobDesc': '',
        'eamil': '', 'weix': '', 'qq': '', 'riverChief': '0', 'regCode': '', 'subRiverId': '',
        'riverName': '', 'followRivers': [], 'provCode': '', 'provName': '', 'cityCode': '',
        'cityName': '', 'cityAreaCode': '', 'cityAreaName': '', 'areaCode': '', 'areaName': '',
        'fileOnlinePath': '', 'roles': {'A1': [], 'A2': [], 'A3': []},
    }
    DB.setdefault('users', []).append(user)
    return user


def login_reply(user, msg, first_reg=False, **extra):
    """Signs user in with a new token and replies with the session, the user, roles and tabs."""
    user['token'] = new_id() + new_id()
    roles = user.get('roles') or {}
    data = {key: user.get(field, '') for key, field in USER_FIELDS.items()}
    return ok(msg, token=user['token'], staffId=user.get('staffId', ''),
              orgId=user.get('orgId', ''), orgName=user.get('orgName', ''),
              firstReg='1' if first_reg else '0', datas=[data],
              userRoles={key: list(roles.get(key, [])) for key in ('A1', 'A2', 'A3')},
              mainMenu=[dict(menu) for menu in DB.get('mainMenu', [])], **extra)


@route('sendSms')
def send_sms(req):
    tel = req.tail()
    if not is_phone(tel):
        return fail('手机号不正确，请重新输入！')
    code = '%04d' % random.randint(0, 9999)
    DB.setdefault('smsCodes', {})[tel] = code
    print('SMS %s: %s' % (tel, code), flush=True)
    sys.stdout.flush()
    return ok('验证码已发送，请注意查收！')


@route('login')
def login(req):
    tel = req.get('tel', '')
    code = req.get('securityCode', '')
    if tel or code:
        if not is_phone(tel):
            return fail('手机号不正确，请重新输入！')
        if not check_code(tel, code):
            return fail('验证码错误，请重新获取！')
        user = find('users', 'tel', tel)
        if user is None:
            return login_reply(register(tel), '注册成功', first_reg=True)
        return login_reply(user, '登录成功')
    # the saved session of LoadActivity: userCode and the token of the last sign-in
    user = find('users', 'userCode', req.get('userCode', ''))
    token = req.get('token', '')
    if user is None or not token or user.get('token') != token:
        return fail('登录已过期，请重新登录！')
    return login_reply(user, '登录成功')


@route('thirdPartyLogin')
def third_party_login(req):
    tpu_key = req.get('tpuKey', '')
    if not tpu_key:
        return fail('缺少微信用户标识')
    tel = req.get('tel', '')
    if not tel:
        # WeChat sign-in: tpuFlag "0" when no user is bound to this WeChat user yet
        user = find('users', 'tpuKey', tpu_key)
        if user is None:
            return ok('未绑定手机号', tpuFlag='0')
        return login_reply(user, '登录成功', tpuFlag='1')
    # binding a phone to the WeChat user (WeChatPhoneActivity)
    if not is_phone(tel):
        return fail('手机号不正确！')
    if not check_code(tel, req.get('securityCode', '')):
        return fail('验证码错误！')
    user = find('users', 'tel', tel)
    first_reg = user is None
    if first_reg:
        user = register(tel)
    user['tpuKey'] = tpu_key
    if req.get('headImgUrl', '') and not user.get('fileOnlinePath'):
        user['fileOnlinePath'] = req.get('headImgUrl')
    return login_reply(user, '绑定成功', first_reg=first_reg, tpuFlag='1')


def invite(code):
    for item in DB.get('inviteCodes', []):
        if code and item.get('regCode') == code:
            return item
    return None


@route('users/regCode')
def reg_code(req):
    item = invite(req.get('regCode', ''))
    if item is None:
        return fail('邀请码无效，请重新输入！')
    return ok('邀请码验证成功', orgId=item.get('orgId', ''), orgName=item.get('orgName', ''))


@route('users/riverChiefCert')
def river_chief_cert(req):
    user = current_user(req)
    if user is None:
        return fail('请先登录！')
    item = invite(req.get('regCode', ''))
    if item is None:
        return fail('邀请码无效！')
    for field in ('userName', 'jobDesc', 'tel', 'idCard'):
        if not req.get(field, ''):
            return fail('认证信息不完整！')
    user.update({'userName': req.get('userName'), 'jobDesc': req.get('jobDesc'),
                 'tel': req.get('tel'), 'identityCard': req.get('idCard'),
                 'regCode': item['regCode'], 'orgId': item.get('orgId', ''),
                 'orgName': item.get('orgName', ''), 'isCertification': '1'})
    return ok('认证信息提交成功')


@route('addUserLocation')
def add_user_location(req):
    user = current_user(req) or find('users', 'userId', req.get('userId', ''))
    if user is None:
        return fail('请先登录！')
    try:
        lat, lng = float(req.get('tLat', '')), float(req.get('tLng', ''))
    except (TypeError, ValueError):
        return fail('位置不正确')
    record = {'userId': user['userId'], 'tLat': lat, 'tLng': lng,
              'addr': req.get('addr', ''), 'createTime': now()}
    DB.setdefault('userLocations', []).append(record)
    user.update({'tLat': lat, 'tLng': lng, 'locationTime': record['createTime']})
    return ok('上报成功')
