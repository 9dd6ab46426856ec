// Stand-in for the app's cloud code: the functions the app calls through ParseCloud, written from
// their callers. Payment itself belongs to the billing service (whose stand-in answers unpaid);
// these only keep the orders' books. IM notices go through the relay (../relay.js).
const crypto = require('crypto');
const relay = require('../relay');
const settings = require('../settings.json');

const M = { useMasterKey: true };
const ptr = (className, id) => {
  const o = new Parse.Object(className);
  o.id = id;
  return o;
};
const user = id => ptr('_User', id);
function need(params, ...names) {
  for (const n of names) if (params[n] === undefined || params[n] === null || params[n] === '') throw new Error(n + ' is required');
}

// ---- orders ----

let billSeq = 0;
Parse.Cloud.define('getOrderBillno', async () => {
  for (;;) {
    const billno = new Date().toISOString().replace(/\D/g, '').slice(0, 14) + String(++billSeq % 1e6).padStart(6, '0');
    if (!(await new Parse.Query('order').equalTo('billno', billno).first(M))) return billno;
  }
});

// Prices the cart from the recipes (dine-in or takeout price, plus delivery for takeout), records
// the pay type on the order and returns the request the billing SDK takes: an order string for
// Alipay, the prepay JSON for WeChat.
Parse.Cloud.define('payAgain', async ({ params: p }) => {
  need(p, 'billno', 'payType', 'storeId', 'priceType', 'orderInfo');
  const order = await new Parse.Query('order').equalTo('billno', p.billno).include('ord_tatus').first(M);
  if (!order || order.get('storeId').id !== p.storeId) throw new Error('no order with this billno');
  if (order.get('ord_tatus').get('com_en_name') !== 'wait_pay') throw new Error('order is not waiting for payment');
  const recipes = await new Parse.Query('recipe').containedIn('objectId', p.orderInfo.map(i => i.objectId)).find(M);
  const priceKey = p.priceType === 'snack' ? 'recipe_price2' : 'recipe_price';
  let total = 0;
  for (const line of p.orderInfo) {
    const recipe = recipes.find(r => r.id === line.objectId);
    if (!recipe || !(line.num > 0)) throw new Error('bad order line ' + line.objectId);
    total += recipe.get(priceKey) * line.num;
  }
  if (p.priceType === 'snack') total += (await new Parse.Query('store').get(p.storeId, M)).get('delivery_price') || 0;
  order.set('payType', p.payType);
  await order.save(null, M);
  if (p.payType === 'ALI_APP') {
    return new URLSearchParams({ out_trade_no: p.billno, total_amount: total.toFixed(2), subject: p.storeName || '', seller_id: p.storeId }).toString();
  }
  if (p.payType !== 'WX_APP') throw new Error('unknown payType');
  const req = { appid: settings.wxAppId, partnerid: p.storeId, prepayid: 'wx' + p.billno, noncestr: crypto.randomBytes(16).toString('hex'),
    timestamp: String(Math.floor(Date.now() / 1000)), package: 'Sign=WXPay' };
  req.sign = crypto.createHash('md5').update(Object.keys(req).sort().map(k => k + '=' + req[k]).join('&')).digest('hex').toUpperCase();
  return JSON.stringify(req);
});

// The user's cancel of an order that may still be cancelled: the order is closed as cancelled by
// the customer, with the reason; nothing was paid, so nothing is refunded.
Parse.Cloud.define('tradeRefund', async ({ params: p }) => {
  const order = p.orderId && (await new Parse.Query('order').include('ord_tatus').get(p.orderId, M).catch(() => null));
  if (!order || order.get('billno') !== p.tradeNO) return false;
  if (!['wait_pay', 'comsuccess'].includes(order.get('ord_tatus').get('com_en_name'))) return false;
  order.set('ord_tatus', ptr('commonMenu', 'ordCancel'));
  order.set('refuseReason', p.message);
  await order.save(null, M);
  return true;
});

// The inviter has taken the group order to payment: its chat room is closed.
Parse.Cloud.define('agree', ({ params: p }) => [].concat(p.chatroomIds || []).filter(id => relay.destroyRoom(String(id))).length > 0);

// An order's lines carry the server's time as they are read (nowDate): the app counts an unpaid
// order's pay window from it and the order's createdAt.
Parse.Cloud.afterFind('ordersInfo', ({ objects }) => {
  const now = Date.now();
  for (const o of objects) o.set('nowDate', now);
  return objects;
});

// ---- users and friends ----

Parse.Cloud.define('message_private_publish', ({ params: p }) => {
  need(p, 'fromUserId', 'toUserIds', 'objectName');
  let content = p.content || {};
  if (p.objectName === 'RC:CmdMsg' && typeof content.data !== 'string') content = { ...content, data: JSON.stringify(content.data || {}) };
  relay.deliver(p.toUserIds, { objectName: p.objectName, content, conversationType: 'PRIVATE', targetId: p.fromUserId, senderUserId: p.fromUserId });
  return true;
});

Parse.Cloud.define('refreshUser', async ({ params: p }) => {
  need(p, 'userId');
  await new Parse.Query(Parse.User).get(p.userId, M);
  return true;
});

async function contact(userId, friendId, create) {
  const row = await new Parse.Query('contacts').equalTo('userId', user(userId)).equalTo('friendId', user(friendId)).first(M);
  return row || (create ? new Parse.Object('contacts', { userId: user(userId), friendId: user(friendId), remark: '' }) : null);
}
const contactNotice = (operation, p) => ({
  objectName: 'RC:ContactNtf', conversationType: 'SYSTEM', targetId: p.fromUserId, senderUserId: p.fromUserId,
  content: { operation, sourceUserId: p.fromUserId, targetUserId: p.toUserId, message: p.message || '',
    extra: JSON.stringify({ userId: (p.userInfo || {}).id, name: (p.userInfo || {}).name, icon: (p.userInfo || {}).icon }) },
});

// Friendship rows, one per direction: 10 requested, 11 received, 20 friends, 30 deleted.
Parse.Cloud.define('friendship_invite', async ({ params: p }) => {
  need(p, 'fromUserId', 'toUserId');
  if (p.fromUserId === p.toUserId) throw new Error('cannot befriend oneself');
  await new Parse.Query(Parse.User).get(p.toUserId, M);
  const mine = await contact(p.fromUserId, p.toUserId, true);
  const theirs = await contact(p.toUserId, p.fromUserId, true);
  if (mine.get('status') === 20 && theirs.get('status') === 20) throw new Error('already friends');
  mine.set({ status: 10, message: p.message });
  theirs.set({ status: 11, message: p.message });
  await Parse.Object.saveAll([mine, theirs], M);
  relay.deliver([p.toUserId], contactNotice('Request', p));
  return true;
});

Parse.Cloud.define('friendship_agree', async ({ params: p }) => {
  need(p, 'fromUserId', 'toUserId');
  const mine = await contact(p.fromUserId, p.toUserId, false);
  const theirs = await contact(p.toUserId, p.fromUserId, true);
  if (!mine || ![11, 21].includes(mine.get('status'))) throw new Error('no friend request to accept');
  mine.set('status', 20);
  theirs.set('status', 20);
  await Parse.Object.saveAll([mine, theirs], M);
  relay.deliver([p.toUserId], contactNotice('AcceptResponse', p));
  return true;
});

Parse.Cloud.define('remMyFriend', async ({ params: p }) => {
  need(p, 'fromUserId', 'toUserId');
  const rows = [await contact(p.fromUserId, p.toUserId, false), await contact(p.toUserId, p.fromUserId, false)].filter(Boolean);
  if (!rows.length || rows[0].get('userId').id !== p.fromUserId) return false;
  rows.forEach(r => r.set('status', 30));
  await Parse.Object.saveAll(rows, M);
  relay.deliver([p.toUserId], { objectName: 'RC:CmdMsg', conversationType: 'PRIVATE', targetId: p.fromUserId, senderUserId: p.fromUserId,
    content: { name: 'userOption', data: JSON.stringify({ operation: 'delete', targetId: p.toUserId }) } });
  return true;
});

// ---- groups (boat, and boatInfo for each member) ----

async function liveBoat(id) {
  const boat = await new Parse.Query('boat').get(id, M);
  if (boat.get('isDismiss')) throw new Error('group dismissed');
  return boat;
}
const membersOf = boat => new Parse.Query('boatInfo').equalTo('boatId', boat).limit(1000).find(M);
const memberRow = (boat, userId, bnickName, isCreate) => new Parse.Object('boatInfo', { boatId: boat, userId: user(userId), bnickName, isCreate, ismessage: true });
// The notice the clients turn into local clean-up and an information line in the group chat.
const groupOption = (groupId, senderUserId, operation, message) => ({
  objectName: 'RC:CmdMsg', conversationType: 'GROUP', targetId: groupId, senderUserId,
  content: { name: 'groupOption', data: JSON.stringify({ targetId: groupId, operation, message }) },
});

Parse.Cloud.define('group_create', async ({ params: p }) => {
  need(p, 'userId', 'groupName', 'users');
  const users = p.users.filter(u => u.objectId !== p.userId);
  const max = Number(p.maxNummber) || 200;
  if (users.length + 1 > max) throw new Error('too many members');
  const boat = new Parse.Object('boat', { boatName: p.groupName, portrait: p.portrait, introduce: p.introduce, notice: p.notice,
    userId: user(p.userId), count: users.length + 1, max_number: max, isjoin: true, isDismiss: false });
  await boat.save(null, M);
  await Parse.Object.saveAll([memberRow(boat, p.userId, p.bnickName, true), ...users.map(u => memberRow(boat, u.objectId, u.name, false))], M);
  relay.deliver(users.map(u => u.objectId), { objectName: 'RC:GrpNtf', conversationType: 'GROUP', targetId: boat.id, senderUserId: p.userId,
    content: { operatorUserId: p.userId, operation: 'Create', data: '', message: (p.bnickName || '') + ' 创建了群聊',
      extra: JSON.stringify({ operatorNickname: p.bnickName, boatName: p.groupName, boatId: boat.id }) } });
  return true;
});

// The owner's edit of the group: name, portrait, notice and introduction (isjoin arrives as "true"/"false").
Parse.Cloud.define('group_refresh', async ({ params: p }) => {
  need(p, 'groupId', 'groupName');
  const boat = await liveBoat(p.groupId);
  for (const [k, v] of [['boatName', p.groupName], ['portrait', p.portrait], ['notice', p.notice], ['introduce', p.introduce]]) if (v != null) boat.set(k, v);
  if (p.isjoin != null) boat.set('isjoin', String(p.isjoin) === 'true');
  await boat.save(null, M);
  return true;
});

Parse.Cloud.define('group_join', async ({ params: p }) => {
  need(p, 'groupId', 'users');
  const boat = await liveBoat(p.groupId);
  const have = new Set((await membersOf(boat)).map(r => r.get('userId').id));
  const added = p.users.filter(u => !have.has(u.objectId));
  if (have.size + added.length > boat.get('max_number')) return false;
  await Parse.Object.saveAll(added.map(u => memberRow(boat, u.objectId, u.name, false)), M);
  boat.set('count', have.size + added.length);
  await boat.save(null, M);
  return true;
});

Parse.Cloud.define('group_kicked', async ({ params: p }) => {
  need(p, 'groupId', 'users');
  const boat = await liveBoat(p.groupId);
  const owner = boat.get('userId').id;
  const ids = p.users.map(u => u.objectId).filter(id => id !== owner);
  const rows = await membersOf(boat);
  const gone = rows.filter(r => ids.includes(r.get('userId').id));
  if (!gone.length) return false;
  await Parse.Object.destroyAll(gone, M);
  boat.set('count', rows.length - gone.length);
  await boat.save(null, M);
  relay.deliver(gone.map(r => r.get('userId').id), groupOption(p.groupId, owner, 'Kicked', p.message));
  return true;
});

Parse.Cloud.define('group_quit', async ({ params: p }) => {
  need(p, 'fromUserId', 'groupId');
  const boat = await liveBoat(p.groupId);
  if (boat.get('userId').id === p.fromUserId) return false; // the owner dismisses instead
  const rows = await membersOf(boat);
  const mine = rows.find(r => r.get('userId').id === p.fromUserId);
  if (!mine) return false;
  await mine.destroy(M);
  boat.set('count', rows.length - 1);
  await boat.save(null, M);
  relay.deliver(rows.map(r => r.get('userId').id), groupOption(p.groupId, p.fromUserId, 'Quit', p.message));
  return true;
});

Parse.Cloud.define('group_dismiss', async ({ params: p }) => {
  need(p, 'userId', 'groupId');
  const boat = await liveBoat(p.groupId);
  if (boat.get('userId').id !== p.userId) return false;
  boat.set('isDismiss', true);
  await boat.save(null, M);
  relay.deliver((await membersOf(boat)).map(r => r.get('userId').id), groupOption(p.groupId, p.userId, 'Dismiss', p.message));
  return true;
});
