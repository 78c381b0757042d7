// A small stand-in for the chat server the desktop client talks to: the HTTP API
// plus the TCP push channel. All state is kept in memory and is lost on exit.
// It is meant for running the desktop program by hand, not for production use.
//
// Usage: node stubs/server.js [httpPort]
//   HTTP port: first argument, else env PORT, else 8080.
//   Push port: env PUSH_PORT, else 5005.
// Seeded accounts, the official group name and the defense switches come from users.json.

'use strict';

const http = require('http');
const net = require('net');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const { URL } = require('url');

const HOST = '127.0.0.1';
const HTTP_PORT = Number(process.argv[2] || process.env.PORT || 8080);
const PUSH_PORT = Number(process.env.PUSH_PORT || 5005);
const DEVELOPER_EMAIL = 'developer@mail.example';
const OFFICIAL_GROUP_ID = 1;
const QR_LIFETIME_MS = 3 * 60 * 1000;

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'users.json'), 'utf8'));

// ---- In-memory state ----

const users = new Map(); // id -> {id, email, username, password, signature, qq_number, created_at, updated_at}
for (const u of seed.users) users.set(u.id, { ...u, updated_at: u.created_at });

const groups = new Map([[OFFICIAL_GROUP_ID, {
  id: OFFICIAL_GROUP_ID, name: seed.official_group_name, members: [...users.keys()],
}]]);

const tokens = new Map();      // token -> userId
const messages = [];           // {id, from_user_id, to_user_id, content, created_at, is_revoked}, oldest first
let nextMessageId = 1;
const remarks = new Map();     // userId -> [{conversation_id, remark_name}]
let announcement = null;       // {title, content, source, date, supplement, enabled}
const qrSessions = new Map();  // session_id -> {status, expires_at, scanned_by, token, persist}
const avatars = new Map();     // userId -> {type, bytes}
const defense = seed.defense;  // key -> {label, desc, enabled}
const pushSockets = new Map(); // userId -> Set of authenticated sockets
const closedOnlineMs = new Map(); // userId -> milliseconds from push connections already closed

// ---- Helpers ----

const nowSeconds = () => Math.floor(Date.now() / 1000);
const randomHex = (bytes) => crypto.randomBytes(bytes).toString('hex');
const groupConversationId = (groupId) => -(groupId + 1000);
const groupIdFromTarget = (target) => -target - 1000;

const ok = (data, extra = {}) => ({ code: 200, message: 'ok', data, ...extra });
const fail = (code, message) => ({ code, message });

function issueToken(userId) {
  const token = randomHex(24);
  tokens.set(token, userId);
  return token;
}

function isDeveloper(userId) {
  return users.get(userId).email.toLowerCase() === DEVELOPER_EMAIL;
}

function onlineSeconds(userId) {
  let ms = closedOnlineMs.get(userId) || 0;
  for (const socket of pushSockets.get(userId) || []) ms += Date.now() - socket.connectedAt;
  return Math.floor(ms / 1000);
}

function wordCount(userId) {
  return messages
    .filter((m) => m.from_user_id === userId)
    .reduce((sum, m) => sum + [...m.content].length, 0);
}

function userView(u) {
  return {
    id: u.id, email: u.email, username: u.username, qq_number: u.qq_number,
    created_at: u.created_at, updated_at: u.updated_at, hide_email: 0, hide_qq: 0,
    signature: u.signature, online_time_seconds: onlineSeconds(u.id),
    word_count: wordCount(u.id), worn_badge: 0, email_verified: true,
  };
}

function privateMessages(a, b) {
  return messages.filter((m) => m.to_user_id > 0 &&
    ((m.from_user_id === a && m.to_user_id === b) || (m.from_user_id === b && m.to_user_id === a)));
}

function groupMessages(groupId) {
  return messages.filter((m) => m.to_user_id === groupConversationId(groupId));
}

function messageView(m) {
  const toName = m.to_user_id < 0
    ? groups.get(groupIdFromTarget(m.to_user_id)).name
    : users.get(m.to_user_id).username;
  return {
    id: m.id, from_user_id: m.from_user_id, to_user_id: m.to_user_id, content: m.content,
    created_at: m.created_at, username: users.get(m.from_user_id).username,
    is_revoked: m.is_revoked ? 1 : 0, to_user_name: toName, worn_badge: 0,
  };
}

function conversationEntry(id, username, email, list) {
  const last = list[list.length - 1];
  return {
    id, username, email,
    last_message: last ? (last.is_revoked ? '消息已撤回' : last.content) : '',
    last_time: last ? last.created_at : 0,
  };
}

// Users who should hear about a message: the receiver, or every other group member.
function recipientsOf(m) {
  if (m.to_user_id > 0) return [m.to_user_id];
  return groups.get(groupIdFromTarget(m.to_user_id)).members.filter((id) => id !== m.from_user_id);
}

function push(userId, packet) {
  const line = JSON.stringify(packet) + '\n';
  for (const socket of pushSockets.get(userId) || []) socket.write(line);
}

function pushMessageEvent(type, m) {
  const data = { from_user_id: m.from_user_id, to_user_id: m.to_user_id, message_id: m.id };
  for (const userId of recipientsOf(m)) push(userId, { type, data });
}

function qrStatusOf(session) {
  if (session.status !== 'confirmed' && Date.now() > session.expires_at) return 'expired';
  return session.status;
}

// Content type of uploaded avatar bytes, judged from their first bytes.
function imageTypeOf(bytes) {
  const head = bytes.subarray(0, 12).toString('latin1');
  if (head.startsWith('\xff\xd8\xff')) return 'image/jpeg';
  if (head.startsWith('GIF8')) return 'image/gif';
  if (head.startsWith('RIFF') && head.endsWith('WEBP')) return 'image/webp';
  return 'image/png';
}

// ---- Route handlers: each gets {userId, body, params, query, res} and returns a reply object ----

function login({ body }) {
  const email = String(body.email || '').trim().toLowerCase();
  const password = String(body.password || '');
  if (!email || !password) return fail(400, '邮箱和密码不能为空');
  const user = [...users.values()].find((u) => u.email.toLowerCase() === email);
  if (!user || user.password !== password) return fail(401, '邮箱或密码错误');
  return ok({
    id: user.id, email: user.email, username: user.username, signature: user.signature,
    token: issueToken(user.id), email_verified: true, qq_number: user.qq_number,
  });
}

function getUser({ params }) {
  const user = users.get(Number(params[0]));
  return user ? ok(userView(user)) : fail(404, '用户不存在');
}

function updateUser({ userId, body }) {
  const username = String(body.username || '').trim();
  if (!username) return fail(400, '用户名不能为空');
  const user = users.get(userId);
  user.username = username;
  if (body.signature !== undefined) user.signature = String(body.signature);
  user.updated_at = nowSeconds();
  return ok(userView(user));
}

function listConversations({ userId, params }) {
  if (Number(params[0]) !== userId) return fail(403, '无权查看他人的会话');
  const list = [];
  for (const partner of users.values()) {
    if (partner.id === userId) continue;
    list.push(conversationEntry(partner.id, partner.username, partner.email, privateMessages(userId, partner.id)));
  }
  for (const group of groups.values()) {
    if (!group.members.includes(userId)) continue;
    list.push(conversationEntry(groupConversationId(group.id), group.name, '', groupMessages(group.id)));
  }
  list.sort((x, y) => y.last_time - x.last_time);
  return ok(list);
}

function listMessages({ userId, params, query }) {
  const a = Number(params[0]);
  const b = Number(params[1]);
  let list;
  if (a === 0) {
    // The group may be given by its id (1) or by its conversation id (-1001).
    const group = groups.get(b < 0 ? groupIdFromTarget(b) : b);
    if (!group) return fail(404, '群不存在');
    if (!group.members.includes(userId)) return fail(403, '你不在该群中');
    list = groupMessages(group.id);
  } else {
    if (userId !== a && userId !== b) return fail(403, '无权查看他人的消息');
    if (!users.has(a) || !users.has(b)) return fail(404, '用户不存在');
    list = privateMessages(a, b);
  }
  const limit = Math.max(0, parseInt(query.get('limit'), 10) || 50);
  const offset = Math.max(0, parseInt(query.get('offset'), 10) || 0);
  const end = Math.max(0, list.length - offset);
  return ok(list.slice(Math.max(0, end - limit), end).map(messageView));
}

function sendMessage({ userId, body }) {
  if (body.from_user_id !== undefined && Number(body.from_user_id) !== userId) {
    return fail(403, '不能以他人身份发送消息');
  }
  const to = Number(body.to_user_id);
  if (!Number.isInteger(to) || to === 0) return fail(400, '缺少接收方');
  const content = typeof body.content === 'string' ? body.content : '';
  if (!content.trim()) return fail(400, '消息内容不能为空');
  if (to < 0) {
    const group = groups.get(groupIdFromTarget(to));
    if (!group) return fail(404, '群不存在');
    if (!group.members.includes(userId)) return fail(403, '你不在该群中');
  } else if (!users.has(to)) {
    return fail(404, '用户不存在');
  }
  const m = { id: nextMessageId++, from_user_id: userId, to_user_id: to, content, created_at: nowSeconds(), is_revoked: false };
  messages.push(m);
  pushMessageEvent('new_message', m);
  return ok({ message_id: m.id });
}

function recallMessage({ userId, body }) {
  const m = messages.find((x) => x.id === Number(body.message_id));
  if (!m) return fail(404, '消息不存在');
  if (m.from_user_id !== userId) return fail(403, '只能撤回自己发送的消息');
  m.is_revoked = true;
  pushMessageEvent('message_recalled', m);
  return ok({ message_id: m.id });
}

function getSettings({ userId }) {
  return ok({ remarks: remarks.get(userId) || [] });
}

function saveSettings({ userId, body }) {
  if (!Array.isArray(body.remarks)) return fail(400, 'remarks 必须是数组');
  const list = body.remarks
    .map((r) => ({ conversation_id: Number(r && r.conversation_id), remark_name: String((r && r.remark_name) || '').trim() }))
    .filter((r) => Number.isInteger(r.conversation_id) && r.remark_name);
  remarks.set(userId, list);
  return ok({ remarks: list });
}

function getAnnouncement() {
  return ok(announcement || {});
}

function saveAnnouncement({ userId, body }) {
  if (!isDeveloper(userId)) return fail(403, '仅开发者可以操作');
  const text = (key) => String(body[key] ?? '');
  announcement = {
    title: text('title'), content: text('content'), source: text('source'),
    date: text('date'), supplement: text('supplement'),
    enabled: body.enabled === undefined ? true : Boolean(body.enabled),
  };
  return ok(announcement);
}

function qrCreate() {
  const sessionId = randomHex(16);
  qrSessions.set(sessionId, { status: 'waiting', expires_at: Date.now() + QR_LIFETIME_MS, scanned_by: null, token: null, persist: false });
  console.log('qr-login: new code ' + sessionId);
  return ok({ session_id: sessionId, qr_content: 'aurora-login:' + sessionId });
}

function qrStatus({ query }) {
  const session = qrSessions.get(query.get('session_id') || '');
  if (!session) return fail(404, '二维码不存在');
  const status = qrStatusOf(session);
  if (status !== 'confirmed') return ok({ status });
  const user = users.get(session.scanned_by);
  return ok({ status, token: session.token, user_id: user.id, user_email: user.email, persist: session.persist });
}

// Shared checks for the phone-side steps; returns [session, null] or [null, failure].
function phoneSession(body) {
  const session = qrSessions.get(String(body.session_id || ''));
  if (!session) return [null, fail(404, '二维码不存在')];
  const status = qrStatusOf(session);
  if (status === 'expired') return [null, fail(410, '二维码已过期')];
  if (status === 'confirmed') return [null, fail(400, '二维码已被使用')];
  return [session, null];
}

function qrScan({ userId, body }) {
  const [session, error] = phoneSession(body);
  if (error) return error;
  if (session.status === 'scanned' && session.scanned_by !== userId) return fail(403, '二维码已被其他账号扫描');
  session.status = 'scanned';
  session.scanned_by = userId;
  return ok({ status: session.status });
}

function qrConfirm({ userId, body }) {
  const [session, error] = phoneSession(body);
  if (error) return error;
  if (session.status !== 'scanned') return fail(400, '请先扫描二维码');
  if (session.scanned_by !== userId) return fail(403, '只能由扫码的账号确认登录');
  session.status = 'confirmed';
  session.token = issueToken(userId);
  session.persist = body.persist === true;
  return ok({ status: session.status });
}

function uploadAvatar({ userId, body }) {
  const text = String(body.avatar || '').trim();
  if (!/^[A-Za-z0-9+/=\s]+$/.test(text)) return fail(400, '头像数据无效');
  const bytes = Buffer.from(text, 'base64');
  avatars.set(userId, { type: imageTypeOf(bytes), bytes });
  return ok({});
}

function getAvatar({ params, res }) {
  const avatar = avatars.get(Number(params[0]));
  if (!avatar) {
    res.writeHead(404, { 'Content-Type': 'text/plain; charset=utf-8' });
    res.end('not found');
  } else {
    res.writeHead(200, { 'Content-Type': avatar.type, 'Content-Length': avatar.bytes.length });
    res.end(avatar.bytes);
  }
  return null; // reply already written
}

function avatarExists({ params }) {
  const hasAvatar = avatars.has(Number(params[0]));
  return ok({ has_avatar: hasAvatar }, { has_avatar: hasAvatar });
}

function getDefense({ userId }) {
  if (!isDeveloper(userId)) return fail(403, '仅开发者可以操作');
  return ok(defense);
}

function setDefense({ userId, body }) {
  if (!isDeveloper(userId)) return fail(403, '仅开发者可以操作');
  const key = String(body.key || '');
  if (!Object.hasOwn(defense, key)) return fail(404, '未知的防护开关');
  if (typeof body.value !== 'boolean') return fail(400, 'value 必须是布尔值');
  defense[key].enabled = body.value;
  return ok(defense);
}

// [method, path pattern, needs auth, handler]
const routes = [
  ['POST', /^\/api\/login$/, false, login],
  ['GET', /^\/api\/user\/(\d+)$/, true, getUser],
  ['POST', /^\/api\/user\/update$/, true, updateUser],
  ['GET', /^\/api\/conversations\/(-?\d+)$/, true, listConversations],
  ['GET', /^\/api\/messages\/(-?\d+)\/(-?\d+)$/, true, listMessages],
  ['POST', /^\/api\/messages\/send$/, true, sendMessage],
  ['POST', /^\/api\/messages\/recall$/, true, recallMessage],
  ['GET', /^\/api\/settings$/, true, getSettings],
  ['POST', /^\/api\/settings$/, true, saveSettings],
  ['GET', /^\/api\/announcement\/active$/, false, getAnnouncement],
  ['POST', /^\/api\/admin\/announcement\/save$/, true, saveAnnouncement],
  ['POST', /^\/api\/qr-login\/create$/, false, qrCreate],
  ['GET', /^\/api\/qr-login\/status$/, false, qrStatus],
  ['POST', /^\/api\/qr-login\/scan$/, true, qrScan],
  ['POST', /^\/api\/qr-login\/confirm$/, true, qrConfirm],
  ['POST', /^\/api\/avatar\/upload$/, true, uploadAvatar],
  ['GET', /^\/api\/avatar\/(\d+)$/, false, getAvatar],
  ['GET', /^\/api\/avatar\/(\d+)\/exists$/, false, avatarExists],
  ['GET', /^\/api\/dev\/defense$/, true, getDefense],
  ['POST', /^\/api\/dev\/defense$/, true, setDefense],
];

// ---- HTTP server ----

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
    req.on('error', reject);
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const route = routes.find(([method, pattern]) => method === req.method && pattern.test(url.pathname));
  if (!route) return fail(404, '接口不存在');
  const [, pattern, needsAuth, handler] = route;

  let userId = null;
  if (needsAuth) {
    const match = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
    userId = match ? tokens.get(match[1]) : undefined;
    if (userId === undefined) return fail(401, '未登录或登录已过期');
  }

  let body = {};
  if (req.method === 'POST') {
    const text = await readBody(req);
    if (text.trim()) {
      try { body = JSON.parse(text); } catch { return fail(400, '请求体不是有效的 JSON'); }
      if (!body || typeof body !== 'object') return fail(400, '请求体必须是 JSON 对象');
    }
  }

  const params = pattern.exec(url.pathname).slice(1);
  return handler({ userId, body, params, query: url.searchParams, res });
}

const httpServer = http.createServer(async (req, res) => {
  const pathname = req.url.split('?')[0];
  let reply;
  try {
    reply = await handle(req, res);
  } catch (err) {
    console.error(err);
    reply = fail(500, '服务器内部错误');
  }
  if (reply) {
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(reply));
  }
  console.log(`${req.method} ${pathname} ${reply ? reply.code : res.statusCode}`);
});

// ---- Push server: newline-delimited JSON over TCP ----

const pushServer = net.createServer((socket) => {
  socket.setEncoding('utf8');
  let buffer = '';
  let userId = null;

  function handleLine(line) {
    let packet;
    try { packet = JSON.parse(line); } catch { return; }
    if (packet.type === 'ping') {
      socket.write('{"type":"pong"}\n');
    } else if (packet.type === 'auth' && userId === null) {
      const claimed = Number(packet.user_id);
      if (tokens.get(String(packet.token)) !== claimed) {
        socket.destroy();
        return;
      }
      userId = claimed;
      socket.connectedAt = Date.now();
      if (!pushSockets.has(userId)) pushSockets.set(userId, new Set());
      pushSockets.get(userId).add(socket);
      socket.write('{"type":"connected"}\n');
      console.log(`push: user ${userId} connected`);
    }
  }

  socket.on('data', (chunk) => {
    buffer += chunk;
    let newline;
    while (!socket.destroyed && (newline = buffer.indexOf('\n')) >= 0) {
      const line = buffer.slice(0, newline).trim();
      buffer = buffer.slice(newline + 1);
      if (line) handleLine(line);
    }
    if (buffer.length > 64 * 1024) socket.destroy();
  });

  socket.on('close', () => {
    if (userId === null) return;
    pushSockets.get(userId).delete(socket);
    closedOnlineMs.set(userId, (closedOnlineMs.get(userId) || 0) + Date.now() - socket.connectedAt);
    console.log(`push: user ${userId} disconnected`);
  });
  socket.on('error', () => {}); // 'close' follows and does the cleanup
});

httpServer.listen(HTTP_PORT, HOST, () => {
  pushServer.listen(PUSH_PORT, HOST, () => {
    console.log(`Chat stand-in listening on http://${HOST}:${HTTP_PORT} (HTTP API) and ${HOST}:${PUSH_PORT} (TCP push)`);
  });
});
