// Stand-in for the app's back end, on 127.0.0.1 only: parse-server (with LiveQuery) on the
// private PostgreSQL cluster, the plain HTTP endpoints the app calls at start and sign-up, the
// image store (in place of the OSS bucket) and the IM relay. Paths and protocol: README.md.
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to stdout only (start.sh keeps it in .data)
const { ParseServer } = require('parse-server');
const relay = require('./relay');
const settings = require('./settings.json');

const base = `http://${settings.host}:${settings.port}`;
const filesDir = path.join(__dirname, '.data', 'files');
const M = { useMasterKey: true };

const config = {
  databaseURI: `postgres://postgres@127.0.0.1:${settings.pgPort}/postgres`,
  appId: settings.appId,
  masterKey: settings.masterKey,
  maintenanceKey: settings.maintenanceKey,
  serverURL: `${base}/parse`,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  liveQuery: { classNames: ['store', 'clsRecipe'] },
  allowClientClassCreation: true,
  allowCustomObjectId: true,
  enforcePrivateUsers: false,
  logLevel: 'warn',
};

const app = express();
const api = express.Router();

api.get('/time', (req, res) => res.json({ success: true, time: Date.now() }));

// Start-up account check: the stored login name must be a registered account that is not blocked.
api.get('/user/check', async (req, res) => {
  const userName = String(req.query.userName || '');
  const found = userName && (await new Parse.Query(Parse.User).equalTo('username', userName).first(M));
  if (!found) return res.json({ success: false, msg: '该账号不存在，请重新登录！' });
  if (settings.blockedAccounts.includes(userName)) return res.json({ success: false, msg: '该账号已被禁用！' });
  res.json({ success: true, msg: '' });
});

api.get('/city/check', (req, res) => res.json({ success: settings.openCities.includes(String(req.query.city || '')) }));

// Sign-up check: a number may register unless it is blocked or already registered.
api.get('/account/check', async (req, res) => {
  const phone = String(req.query.phone || '');
  const taken = await new Parse.Query(Parse.User).equalTo('username', phone).first(M);
  res.json({ success: !!phone && !taken && !settings.blockedAccounts.includes(phone) });
});

api.get('/app/version', (req, res) => {
  const latest = settings.latestApp;
  res.json({ success: true, ...latest, update: latest.versionCode > (Number(req.query.versionCode) || 0) });
});

// Place search behind the app's map search stand-in (AMap PoiSearch): seeded `poi` rows whose name
// or address holds the keyword, within radius metres of lat/lon (nearest first), else in the city.
api.get('/poi', async (req, res) => {
  const { keyword = '', city = '', lat, lon, radius } = req.query;
  const size = Math.min(Math.max(Number(req.query.pageSize) || 20, 1), 50);
  const q = Parse.Query.or(new Parse.Query('poi').contains('name', String(keyword)),
    new Parse.Query('poi').contains('address', String(keyword)));
  if (radius) q.withinKilometers('location', new Parse.GeoPoint(Number(lat), Number(lon)), Number(radius) / 1000);
  else if (city) q.equalTo('city', String(city)).ascending('name');
  else q.ascending('name');
  const found = await q.skip((Math.max(Number(req.query.page) || 1, 1) - 1) * size).limit(size).find(M);
  res.json({ pois: found.map(p => ({ title: p.get('name'), snippet: p.get('address'), cityName: p.get('city'),
    latitude: p.get('location').latitude, longitude: p.get('location').longitude })) });
});

// Image store: an object is stored under the key the client chose and served back at /files/<key>.
function keyPath(parts) {
  const key = [].concat(parts).join('/');
  if (!key || key.split('/').some(s => !s || s === '.' || s === '..')) return null;
  // One file per key, named by the encoded key: as in a bucket, a key may also begin other keys.
  return { key, file: path.join(filesDir, encodeURIComponent(key)) };
}
app.put('/files/*key', express.raw({ type: () => true, limit: '50mb' }), (req, res) => {
  const k = keyPath(req.params.key);
  if (!k || !req.body || !req.body.length) return res.status(400).json({ error: 'bad key or empty body' });
  fs.mkdirSync(path.dirname(k.file), { recursive: true });
  fs.writeFileSync(k.file, req.body);
  res.json({ key: k.key, url: `${base}/files/${k.key}` });
});
app.get('/files/*key', (req, res) => {
  const k = keyPath(req.params.key);
  if (!k || !fs.existsSync(k.file)) return res.status(404).json({ error: 'no such file' });
  res.sendFile(k.file, { dotfiles: 'allow' });
});

// The help centre and agreements the app shows in a WebView (AppConfig's helpUrl and the rest).
app.use('/pages', express.static(path.join(__dirname, 'pages')));

async function main() {
  const server = new ParseServer(config);
  await server.start();
  app.use('/parse', server.app);
  app.use('/api', api);
  app.use('/im', relay.router);
  const httpServer = http.createServer(app);
  await new Promise(resolve => httpServer.listen(settings.port, settings.host, resolve));
  await ParseServer.createLiveQueryServer(httpServer, {}, config);
  console.log(`back-end stand-in listening on ${base}`);
}

main().catch(e => {
  console.error(e);
  process.exit(1);
});
