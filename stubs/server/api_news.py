"""News and inspector messages: riverNews (news, notices, local news and training by type,
paged, each item's page served by newsPage/<id>), riverMessageInfo (a user's received messages
with read state), sentRiverMessageList, addRiverMessage, markMessage.

Data keys: riverNews (seeded items), riverMessages (sent messages), riverMessageReceivers (one
record per recipient of a message, with its read state).
"""
import datetime
import html

from server import route, ok, fail, page, new_id, now, files_of, base_url, DB, find

# seeded items given as days ago (public opinion on a river, riverId) are dated from today
for _item in DB.get('riverNews', []):
    if 'daysAgo' in _item:
        _day = datetime.date.today() - datetime.timedelta(days=_item.pop('daysAgo'))
        _item['releaseDate'] = _day.strftime('%Y-%m-%d ') + _item.pop('time', '08:00:00')


def _user(user_id):
    return find('users', 'userId', user_id) or {}


def _news_item(req, item):
    reply = dict(item)
    reply['link'] = base_url(req) + 'newsPage/' + item['id']
    return reply


@route('riverNews')
def river_news(req):
    """Items of newsType (1 news, 2 notices, 3 training); an empty newsType with an area gives the
    local news of that area. Newest first, paged; the app reads datas.list and datas.lastPage."""
    news_type = str(req.get('newsType', '') or '')
    area = str(req.get('area', '') or '')
    item_id = str(req.get('id', '') or '')
    items = DB.get('riverNews', [])
    if item_id:
        items = [n for n in items if n['id'] == item_id]
    if news_type:
        items = [n for n in items if n.get('newsType') == news_type]
    elif area:
        items = [n for n in items if n.get('area') == area]
    items = sorted(items, key=lambda n: n.get('releaseDate', ''), reverse=True)
    paged = page([_news_item(req, n) for n in items], req, key='list')
    datas = {k: paged.pop(k) for k in ('list', 'pageNo', 'pageSize', 'lastPage', 'total')}
    paged['datas'] = datas
    return paged


@route('newsPage')
def news_page(req):
    """The page of one item, the address the app's web view opens."""
    for item in DB.get('riverNews', []):
        if item['id'] == req.tail():
            body = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>' \
                   '<body><h2>%s</h2><p>%s　%s</p><p>%s</p></body></html>' % (
                       html.escape(item['title']), html.escape(item['title']),
                       html.escape(item.get('source', '')), html.escape(item.get('releaseDate', '')),
                       html.escape(item.get('content', '')))
            return body.encode('utf-8'), 'text/html; charset=utf-8'
    return None


def _message_reply(req, message, receiver=None):
    sender = _user(message['sendUser'])
    reply = {
        'messageId': message['messageId'], 'messageType': message.get('messageType', '1'),
        'sendUser': message['sendUser'], 'sendUserName': sender.get('userName', ''),
        'content': message['content'], 'createTime': message['createTime'],
        'addr': message.get('addr', ''), 'tlat': message.get('tlat', 0), 'tlng': message.get('tlng', 0),
        'fileInfos': [{'fileOnlinePath': url} for url in files_of(req, message['messageId'])],
    }
    if receiver is not None:
        reply.update({'id': receiver['id'], 'userId': receiver['userId'], 'isRead': receiver['isRead']})
    else:
        # the sender's own copy: listed as read, its id is the message's
        names = [r['userId'] for r in DB.get('riverMessageReceivers', [])
                 if r['messageId'] == message['messageId']]
        reply.update({'id': message['messageId'], 'userId': ','.join(names), 'isRead': '1'})
    return reply


def _paged_messages(req, items):
    reply = page(items, req)
    reply['pages'] = reply['lastPage']
    return reply


@route('riverMessageInfo')
def river_message_info(req):
    user_id = str(req.get('userId', ''))
    messages = {m['messageId']: m for m in DB.get('riverMessages', [])}
    items = [_message_reply(req, messages[r['messageId']], r) for r in DB.get('riverMessageReceivers', [])
             if r['userId'] == user_id and r['messageId'] in messages]
    items.sort(key=lambda m: m['createTime'], reverse=True)
    return _paged_messages(req, items)


@route('sentRiverMessageList')
def sent_river_message_list(req):
    send_user = str(req.get('sendUser', ''))
    items = [_message_reply(req, m) for m in DB.get('riverMessages', []) if m['sendUser'] == send_user]
    items.sort(key=lambda m: m['createTime'], reverse=True)
    return _paged_messages(req, items)


@route('addRiverMessage')
def add_river_message(req):
    content = str(req.get('content', '') or '').strip()
    receivers = [u for u in str(req.get('acceptUser', '') or '').split(',') if u]
    send_user = str(req.get('sendUser', '') or '')
    message_id = str(req.get('messageId', '') or '') or new_id()
    if not content:
        return fail('内容不能为空')
    if not receivers:
        return fail('接收人员不能为空')
    if not _user(send_user):
        return fail('发送人不存在')
    if any(m['messageId'] == message_id for m in DB.get('riverMessages', [])):
        return fail('消息已存在')
    DB.setdefault('riverMessages', []).append({
        'messageId': message_id, 'messageType': '1', 'sendUser': send_user, 'content': content,
        'addr': req.get('addr', '') or '', 'tlat': req.get('tlat', 0), 'tlng': req.get('tlng', 0),
        'createTime': now()})
    for user_id in receivers:
        DB.setdefault('riverMessageReceivers', []).append(
            {'id': new_id(), 'messageId': message_id, 'userId': user_id, 'isRead': '0'})
    return ok('新增成功', datas={'messageId': message_id})


@route('markMessage')
def mark_message(req):
    ids = [i for i in str(req.get('ids', '') or '').split(',') if i]
    is_read = str(req.get('isRead', '1'))
    marked = 0
    for receiver in DB.get('riverMessageReceivers', []):
        if receiver['id'] in ids:
            receiver['isRead'] = is_read
            marked += 1
    if not marked:
        return fail('消息不存在')
    return ok('标记成功', count=marked)
