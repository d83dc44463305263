package unnamed;

/**
 * The words that BitsliceMixer, BitslicePermutation and BitsliceRound read and write in place.
 */
final class BitsliceState {
    int A, B, C, D, E, F, G, H, I, J, K, L;
    int M, N, O, P, Q, R, S, T, U, V, W, X;
    int Y, Z, a, aA, aB, aC, aD, aE, aF, aH, aI, aJ;
    int aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV;
    int aW, aX, aY, aZ, aa, ab, ac, ad, ae, af, ag, ah;
    int ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at;
    int au, av, aw, ax, ay, az, b, bA, bB, bC, bD, bE;
    int bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ;
    int bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc;
    int bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn, bo;
    int bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c;
    int cA, cB, cC, cD, cE, cF, cG, ca, cb, cc, cd, ce;
    int cf, cg, ch, ci, cj, ck, cl, cm, cn, co, cp, cq;
    int cr, cs, ct, cu, cv, cw, cx, cy, cz, d, e, f;
    int g, h, i, j, k, l, m, n, o, p, q, r;
    int s, t, u, v, w, x, y, z, word0, word1, word2, word3;
    int word4, word6, word7, word8, word9, word10, word11, word12, word13, word14, word15, word16;
    int word17, word18, word19, word20, word21, word22, word23, word24, word25, word26, word27, word28;
    int word29, word30, word31, word32, word33, word34, word35, word36, word37, word38, word39, word40;
    int word41, word42, word43, word44, word45, word46, word47, word48, word49, word50, word51, word52;
    int word54, word55, word56, word57, word58, word59, word60, word61, word62, word63, word64, word65;
    int word66, word67, word68, word69, word70, word71, word72, word73, word74, word75, word76, word77;
    int word78, word79, word80, word81, word83, word84, word85, word86, word87, word88, word89, word90;
    int word91, word92, word93, word94, word95, word96, word97, word98, word99, word100, word101, word102;
    int word103, word104, word105, word106, word107, word108, word109, word110, word111, word112, word113, word114;
    int word115, word116, word118, word119, word120, word121, word122, word123, word124, word125, word126, word127;
    int word128, word129, word130, word131, word132, word133, word134, word135, word136, word137, word138, word139;
    int word140, word141, word142, word143, word144, word145, word146, word147, word148, word149, word150, word151;
    int word152, word153, word154, word155, word156, word157, word158, word159, word161, word162, word163, word164;
    int word165, word166, word168, word169, word170, word171, word172, word173, word175, word176, word177, word179;
    int word180, word181, word182, word183, word184, word185, word186, word187, word188, word189, word190, word191;
    int word192, word193, word194;
}
