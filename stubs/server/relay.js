// Stand-in for the IM service's server side (the relay behind the app's IM SDK stand-in):
// tokens for users, messages to a user, a group or a chat room queued for the recipients'
// clients, fetched by long poll. Plain JSON over HTTP; the protocol is in README.md.
const crypto = require('crypto');
const express = require('express');
const settings = require('./settings.json');

const queues = new Map();      // userId -> [message]
const waiters = new Map();     // userId -> the pending long poll {res, timer}
const connections = new Map(); // userId -> current connectionId
const rooms = new Map();       // roomId -> Map(userId -> joinTime)

const sign = userId => crypto.createHmac('sha256', settings.masterKey).update(userId).digest('base64url');
const tokenFor = userId => Buffer.from(userId).toString('base64url') + '.' + sign(userId);
function userOf(token) {
  const [id, mac] = String(token || '').split('.');
  const userId = Buffer.from(id || '', 'base64url').toString();
  return userId && mac === sign(userId) ? userId : null;
}

function flush(userId) {
  const w = waiters.get(userId);
  const queue = queues.get(userId);
  if (!w || !queue || !queue.length) return;
  waiters.delete(userId);
  clearTimeout(w.timer);
  queues.delete(userId);
  w.res.json({ messages: queue });
}

// Queues one message for each recipient. targetId is the conversation as the recipient sees it.
function deliver(toUserIds, msg) {
  const sent = { uid: crypto.randomUUID(), sentTime: Date.now(), ...msg };
  for (const userId of new Set(toUserIds)) {
    if (userId === msg.senderUserId) continue;
    if (!queues.has(userId)) queues.set(userId, []);
    queues.get(userId).push(sent);
    flush(userId);
  }
  return sent;
}

async function groupMembers(groupId) {
  const boat = await new Parse.Query('boat').get(groupId, { useMasterKey: true });
  if (boat.get('isDismiss')) throw new Error('group dismissed');
  const rows = await new Parse.Query('boatInfo').equalTo('boatId', boat).limit(1000).find({ useMasterKey: true });
  return rows.map(r => r.get('userId').id);
}

function destroyRoom(roomId) {
  return rooms.delete(roomId);
}

const router = express.Router();
router.use(express.json());
const fail = (res, status, error) => res.status(status).json({ error });
function auth(req, res, next) {
  req.userId = userOf((req.body && req.body.token) || req.query.token);
  if (!req.userId) return fail(res, 401, 'token incorrect');
  next();
}

// The token is issued to the signed-in Parse user named by the session token.
router.post('/token', async (req, res) => {
  const session = await new Parse.Query('_Session').equalTo('sessionToken', req.get('X-Parse-Session-Token') || '')
    .include('user').first({ useMasterKey: true });
  if (!session) return fail(res, 401, 'invalid session');
  const user = session.get('user');
  res.json({ userId: user.id, token: tokenFor(user.id) });
});

// A new connection replaces the user's previous one, whose next poll is told "kicked".
router.post('/connect', auth, (req, res) => {
  const connectionId = crypto.randomUUID();
  connections.set(req.userId, connectionId);
  const w = waiters.get(req.userId);
  if (w) {
    waiters.delete(req.userId);
    clearTimeout(w.timer);
    fail(w.res, 409, 'kicked');
  }
  res.json({ userId: req.userId, connectionId });
});

router.get('/poll', auth, (req, res) => {
  if (connections.get(req.userId) !== req.query.connectionId) return fail(res, 409, 'kicked');
  const old = waiters.get(req.userId);
  if (old) {
    clearTimeout(old.timer);
    old.res.json({ messages: [] });
  }
  const wait = Math.min(Number(req.query.wait) || 25000, 30000);
  const w = { res };
  const done = () => {
    clearTimeout(w.timer);
    if (waiters.get(req.userId) === w) waiters.delete(req.userId);
  };
  w.timer = setTimeout(() => {
    done();
    res.json({ messages: [] });
  }, wait);
  waiters.set(req.userId, w);
  res.on('close', done);
  flush(req.userId);
});

router.post('/send', auth, async (req, res) => {
  const { conversationType, targetId, objectName, content } = req.body;
  if (!targetId || !objectName) return fail(res, 400, 'targetId and objectName required');
  const msg = { objectName, content: content || {}, conversationType, targetId, senderUserId: req.userId };
  let to;
  if (conversationType === 'PRIVATE' || conversationType === 'SYSTEM') {
    to = [targetId];
    msg.targetId = req.userId;
  } else if (conversationType === 'GROUP') {
    to = await groupMembers(targetId).catch(() => null);
    if (!to || !to.includes(req.userId)) return fail(res, 404, 'not a member of this group');
  } else if (conversationType === 'CHATROOM') {
    const room = rooms.get(targetId);
    if (!room || !room.has(req.userId)) return fail(res, 404, 'not in this chat room');
    to = [...room.keys()];
  } else return fail(res, 400, 'unknown conversationType');
  const sent = deliver(to, msg);
  res.json({ ...sent, targetId });
});

router.post('/chatroom/join', auth, (req, res) => {
  const { roomId, exist } = req.body;
  if (!roomId) return fail(res, 400, 'roomId required');
  if (!rooms.has(roomId)) {
    if (exist) return fail(res, 404, 'chat room does not exist');
    rooms.set(roomId, new Map());
  }
  const room = rooms.get(roomId);
  if (!room.has(req.userId)) room.set(req.userId, Date.now());
  res.json({ roomId, memberCount: room.size });
});

router.get('/chatroom/info', auth, (req, res) => {
  const room = rooms.get(req.query.roomId);
  if (!room) return fail(res, 404, 'chat room does not exist');
  const members = [...room].map(([userId, joinTime]) => ({ userId, joinTime }))
    .slice(0, Number(req.query.count) || 20);
  res.json({ roomId: req.query.roomId, memberCount: room.size, members });
});

module.exports = { router, deliver, destroyRoom };
