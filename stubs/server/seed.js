// Loads seed.json into the back-end stand-in through the Parse REST API with the master key:
// a missing row is created under its fixed objectId, an existing one is set back to its seed values.
// Each image key the rows name gets a plain placeholder picture (placeholder.png) in the image store.
const fs = require('fs');
const path = require('path');
const settings = require('./settings.json');
const seed = require('./seed.json');

const url = `http://${settings.host}:${settings.port}/parse/classes/`;
const headers = { 'X-Parse-Application-Id': settings.appId, 'X-Parse-Master-Key': settings.masterKey, 'Content-Type': 'application/json' };

async function main() {
  for (const [className, rows] of Object.entries(seed)) {
    if (!Array.isArray(rows)) continue;
    for (const { objectId, ...fields } of rows) {
      const where = encodeURIComponent(JSON.stringify({ objectId }));
      const found = (await (await fetch(`${url}${className}?limit=1&where=${where}`, { headers })).json()).results;
      const res = found && found.length
        ? await fetch(url + className + '/' + objectId, { method: 'PUT', headers, body: JSON.stringify(fields) })
        : await fetch(url + className, { method: 'POST', headers, body: JSON.stringify({ objectId, ...fields }) });
      if (!res.ok) throw new Error(`${className}/${objectId}: ${res.status} ${await res.text()}`);
    }
    console.log(`seeded ${rows.length} ${className}`);
  }
  const keys = new Set(JSON.stringify(seed).match(/hmy\/[^"]+\.(png|jpg)/g));
  const picture = fs.readFileSync(path.join(__dirname, 'placeholder.png'));
  for (const key of keys) {
    const res = await fetch(`http://${settings.host}:${settings.port}/files/${key}`, { method: 'PUT', body: picture });
    if (!res.ok) throw new Error(`files/${key}: ${res.status}`);
  }
  console.log(`seeded ${keys.size} pictures`);
}

main().catch(e => {
  console.error(e.message);
  process.exit(1);
});
