// Local stand-in for the app's servers (development and tests only, loopback only):
//  - Parse Server at http://127.0.0.1:1337/parse (PostgreSQL, cloud code in cloud/main.js)
//  - static pages of public/ at http://127.0.0.1:1337/ (the notice page)
//  - storage GETs at http://127.0.0.1:1337/files/<key>: the object <key> from whichever bucket has it
//  - fake S3 (s3rver) at http://127.0.0.1:4569, path-style, buckets the app uploads to
//  - a stand-in for AWS Cognito Identity at http://127.0.0.1:4570/ (GetId, GetCredentialsForIdentity)
const fs = require('fs');
const http = require('http');
const path = require('path');
const crypto = require('crypto');
const { Transform } = require('stream');
process.env.PARSE_SERVER_LOGS_FOLDER ??= 'null'; // Parse logs to stdout only, no ./logs dir
const express = require('express');
const { ParseServer } = require('parse-server');
const S3rver = require('s3rver');

const HOST = '127.0.0.1';
const PARSE_PORT = 1337, S3_PORT = 4569, COGNITO_PORT = 4570;
const BUCKETS = ['your-s3-bucket-name', 'example-shared-uploads']; // PopupShareThemePark, ThemeActivity
const S3_DIR = process.env.S3_DIR || path.join(__dirname, 'data', 's3');
// s3rver only knows the key pair S3RVER/S3RVER, so the Cognito stand-in hands out that pair.
const S3_KEY = 'S3RVER';

async function main() {
  fs.mkdirSync(S3_DIR, { recursive: true });
  const s3 = new S3rver({
    address: HOST, port: S3_PORT, directory: S3_DIR, silent: true,
    allowMismatchedSignatures: true,
    configureBuckets: BUCKETS.map(name => ({ name, configs: [] })),
  });
  // The AWS SDK signs S3 uploads with SigV4 "aws-chunked" bodies (STREAMING-AWS4-HMAC-SHA256-PAYLOAD),
  // which s3rver 3.7.1 would store as they are: strip the chunk framing before s3rver sees the body.
  s3.middleware.unshift((ctx, next) => {
    const h = ctx.request.headers;
    if (String(h['x-amz-content-sha256']).startsWith('STREAMING-')) {
      ctx.req = ctx.req.pipe(awsChunkedDecoder());
      h['content-length'] = h['x-amz-decoded-content-length'];
      const enc = String(h['content-encoding'] || '').split(',').map(e => e.trim())
        .filter(e => e && e !== 'aws-chunked');
      if (enc.length) h['content-encoding'] = enc.join(','); else delete h['content-encoding'];
    }
    return next();
  });
  await s3.run();

  const parse = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://ktheme:ktheme@127.0.0.1:5432/ktheme',
    appId: 'YOUR_PARSE_APPLICATION_ID', // MainApplication.java; no client key
    masterKey: process.env.MASTER_KEY || 'local-master-key',
    serverURL: `http://${HOST}:${PARSE_PORT}/parse`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
  });
  await parse.start();

  const app = express();
  app.use('/parse', parse.app);
  app.use(express.static(path.join(__dirname, 'public'))); // static pages: the notice (WebNotice)
  // Storage base URL: GET /files/<key> serves the object stored under <key> in the first bucket
  // holding it (s3rver keeps each object in <dir>/<bucket>/<key>._S3rver_object).
  app.get('/files/*key', (req, res) => {
    const key = req.params.key.join('/');
    const bucket = !key.split('/').includes('..') &&
      BUCKETS.find(b => fs.existsSync(path.join(S3_DIR, b, key + '._S3rver_object')));
    if (!bucket) return res.sendStatus(404);
    res.type(path.extname(key) || 'application/octet-stream');
    res.sendFile(key + '._S3rver_object', { root: path.join(S3_DIR, bucket) });
  });
  await new Promise(ok => app.listen(PARSE_PORT, HOST, ok));

  http.createServer((req, res) => {
    let body = '';
    req.on('data', c => (body += c));
    req.on('end', () => {
      let input = {};
      try { input = JSON.parse(body || '{}'); } catch (e) { /* answered as an empty request */ }
      const op = String(req.headers['x-amz-target'] || '').split('.').pop();
      const identityId = input.IdentityId || 'ap-northeast-1:' + crypto.randomUUID();
      let out;
      if (op === 'GetId') out = { IdentityId: identityId };
      else if (op === 'GetCredentialsForIdentity') out = {
        IdentityId: identityId,
        Credentials: {
          AccessKeyId: S3_KEY, SecretKey: S3_KEY, SessionToken: 'local-session-token',
          Expiration: Math.floor(Date.now() / 1000) + 3600,
        },
      };
      else if (op === 'GetOpenIdToken') out = { IdentityId: identityId, Token: 'local-openid-token' };
      res.writeHead(out ? 200 : 400, { 'Content-Type': 'application/x-amz-json-1.1' });
      res.end(JSON.stringify(out || { __type: 'UnknownOperationException', message: 'unsupported: ' + op }));
    });
  }).listen(COGNITO_PORT, HOST);

  console.log(`parse http://${HOST}:${PARSE_PORT}/parse, files http://${HOST}:${PARSE_PORT}/files/, ` +
    `s3 http://${HOST}:${S3_PORT}, cognito http://${HOST}:${COGNITO_PORT}/`);
}

// Body "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;chunk-signature=...\r\n\r\n" -> data.
function awsChunkedDecoder() {
  let buf = Buffer.alloc(0), left = 0; // left: bytes of the current chunk's data + its CRLF
  return new Transform({
    transform(chunk, enc, done) {
      buf = Buffer.concat([buf, chunk]);
      while (buf.length) {
        if (left > 0) {
          const n = Math.min(left, buf.length);
          if (left > 2) this.push(buf.subarray(0, Math.min(n, left - 2)));
          left -= n;
          buf = buf.subarray(n);
        } else {
          const eol = buf.indexOf('\r\n');
          if (eol < 0) break;
          left = parseInt(buf.subarray(0, eol).toString().split(';')[0], 16) + 2;
          buf = buf.subarray(eol + 2);
        }
      }
      done();
    },
  });
}

main().catch(err => { console.error(err); process.exit(1); });
