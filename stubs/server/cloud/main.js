// Cloud code of the local stand-in Parse Server (the original server code is missing; this is
// written from the app's callers and computes everything from the stored rows).
const START_POINT = 10; // hearts of a new user: the app reads user.get("point").toString()

function monthStart() {
  const now = new Date();
  return new Date(now.getFullYear(), now.getMonth(), 1);
}

function monthKey() { // the month a Matrix row counts, e.g. "2026.12" (ThemePark's yyyymm style)
  const now = new Date();
  return now.getFullYear() + '.' + String(now.getMonth() + 1).padStart(2, '0');
}

// This month's rows of className whose field equals value.
function monthlyCount(className, field, value) {
  return new Parse.Query(className)
    .equalTo(field, value)
    .greaterThanOrEqualTo('createdAt', monthStart())
    .count({ useMasterKey: true });
}

// Current time as RFC 1123 ("Wed, 16 Dec 2026 20:19:31 GMT"), which java.util.Date(String) parses.
Parse.Cloud.define('ServerTime', () => new Date().toUTCString());

// RankingFragment: this month's ThemePark rows of mediaId, as a string.
Parse.Cloud.define('MyMonthlyThemeParkCount', async req =>
  String(await monthlyCount('ThemePark', 'mediaId', req.params.mediaId)));

// RankingFragment2: this month's Invite rows of the inviter inviteMediaId = mediaId, as a string.
Parse.Cloud.define('MyMonthlyCount', async req =>
  String(await monthlyCount('Invite', 'inviteMediaId', req.params.mediaId)));

// Keeps one Matrix row per user and month: { <field>: id, yyyymm, sum, ...extra }.
async function updateMatrix(matrixClass, sourceClass, sourceField, field, id, extra) {
  if (!id) return;
  const sum = await monthlyCount(sourceClass, sourceField, id);
  const row = (await new Parse.Query(matrixClass).equalTo(field, id).equalTo('yyyymm', monthKey())
    .first({ useMasterKey: true })) || new Parse.Object(matrixClass);
  row.set(field, id);
  row.set('yyyymm', monthKey());
  row.set('sum', sum);
  for (const [k, v] of Object.entries(extra)) if (v !== undefined) row.set(k, v);
  await row.save(null, { useMasterKey: true });
}

Parse.Cloud.afterSave('ThemePark', req => updateMatrix('MatrixThemePark', 'ThemePark', 'mediaId',
  'mediaId', req.object.get('mediaId'), { author: req.object.get('author') }));

Parse.Cloud.afterSave('Invite', req => updateMatrix('MatrixInvite', 'Invite', 'inviteMediaId',
  'inviteMediaId', req.object.get('inviteMediaId'), {}));

// The rankings query the Matrix classes without a month: show the current month only.
for (const matrixClass of ['MatrixThemePark', 'MatrixInvite']) {
  Parse.Cloud.beforeFind(matrixClass, req => { req.query.equalTo('yyyymm', monthKey()); });
}

// A new user (anonymous sign-up included) starts with START_POINT hearts.
Parse.Cloud.beforeSave(Parse.User, req => {
  if (!req.original && req.object.get('point') === undefined) req.object.set('point', START_POINT);
});
