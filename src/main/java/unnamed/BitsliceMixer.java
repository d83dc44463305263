/*
 * Runs one fixed, straight-line Boolean circuit over the fields of a shared BitsliceState, using
 * only AND, OR, XOR and NOT, so each bit position of every field is computed independently of the
 * others. The mixer keeps a reference to the state it was built with, and apply changes that
 * object in place, so callers read the results from the state afterward. Many fields serve two
 * roles: some are persistent values updated by XOR into their own previous contents, and others
 * are scratch temporaries overwritten partway through. Because of that reuse, the order of the
 * assignments is part of the result.
 */
package unnamed;

/**
 * Holds no data besides the state reference, so each call to apply advances that state by one pass
 * of the circuit. Two mixers built on the same BitsliceState object share and alter the same
 * fields.
 */
final class BitsliceMixer implements BlockTransform {
    /**
     * Every operand that apply reads or writes lives in this object. The field is private and is
     * assigned only in the constructor, so a mixer always works on the object it was given.
     */
    private BitsliceState state;

    /**
     * Stores the given state without copying it, so changes made by apply are visible to any other
     * holder of the same object. A null state is accepted here and only fails with a
     * NullPointerException when apply first dereferences it.
     */
    BitsliceMixer(BitsliceState state) {
        this.state = state;
    }

    /**
     * The whole circuit is one sequence of field assignments with no branches or loops, so the
     * steps performed never depend on the bit values. Because fields are reused as temporaries,
     * each read takes whatever the most recent assignment above left in that field, not its value
     * at entry.
     */
    @Override
    public final void apply(byte[] in, byte[] out) {
    	// @formatter:off
        this.state.aF ^= this.state.aD;
        this.state.aF = this.state.ci & ~this.state.aF;
        this.state.aF ^= this.state.bK;
        this.state.F  ^= this.state.aF;

        // From here aF, bK, aD, bZ and other names are overwritten as scratch combinations of the
        // new F with al, N and p. Their entry values were consumed just above, so these writes
        // must stay after the F update. aF keeps p | F untouched until it is folded in with the
        // x-driven terms much later.
        this.state.aF = this.state.p  | this.state.F;
        this.state.bK = this.state.al | this.state.F;
        this.state.aD = this.state.al & this.state.F;
        this.state.s  = this.state.N  & this.state.aD;
        this.state.bZ = this.state.al ^ this.state.F;
        this.state.bX = this.state.N  & ~this.state.bZ;
        this.state.bX = this.state.bK ^ this.state.bX;
        // W = bZ ^ (N & bZ) reduces to bZ & ~N. With bZ=1, N=1 it gives 1 ^ 1 = 0, and with bZ=1,
        // N=0 it gives 1 ^ 0 = 1.
        this.state.W  = this.state.N  & this.state.bZ;
        this.state.W  = this.state.bZ ^ this.state.W;
        this.state.ce = this.state.N  & ~this.state.bZ;
        this.state.aR = this.state.bZ ^ this.state.N;
        this.state.ag = this.state.N  & ~this.state.F;
        this.state.cw = this.state.N  & this.state.F;
        this.state.cw = this.state.bK ^ this.state.cw;
        // bK becomes (al & F) ^ (N & F), which is F & (al ^ N), because aD still holds al & F. aD
        // is replaced by F & p only on the next step, so swapping the two would change bK.
        this.state.bK = this.state.N  & this.state.F;
        this.state.bK = this.state.aD ^ this.state.bK;
        this.state.aD = this.state.F  & this.state.p;
        this.state.cx = this.state.al & ~this.state.F;
        this.state.cy = this.state.N  & ~this.state.cx;
        // cz = (al & ~F) | F simplifies to al | F, since any bit cleared from cx by ~F is restored
        // by the OR with F.
        this.state.cz = this.state.cx | this.state.F;
        this.state.cA = this.state.N  & this.state.cz;
        this.state.cA = this.state.cx ^ this.state.cA;
        // bR is folded with al | F and kept as a longer-lived value; it is read again when the ad
        // terms are mixed in.
        this.state.bR = this.state.cz ^ this.state.bR;
        this.state.cz = this.state.N  & this.state.cz;
        this.state.cz = this.state.bZ ^ this.state.cz;
        // cx is recomputed as N & ~cx, the same value cy was given a few steps above. The earlier
        // cx was already consumed by cy, cz and cA, so this overwrite has to come after them.
        this.state.cx = this.state.N  & ~this.state.cx;
        this.state.bZ = this.state.N  & this.state.F;
        this.state.bZ = this.state.al ^ this.state.bZ;
        this.state.cB = this.state.N  & ~this.state.F;
        this.state.cC = this.state.F  & ~this.state.al;
        // Since cC = F & ~al, cD = F & ~cC equals F & al. For F=1, al=1, cC is 0 and cD is 1; for
        // F=1, al=0, cC is 1 and cD is 0.
        this.state.cD = this.state.F  & ~this.state.cC;
        this.state.cy = this.state.cD ^ this.state.cy;
        this.state.aH = this.state.cD ^ this.state.aH;
        // cD = cC ^ (N & ~cC) equals cC | N, because the two XOR operands never share a set bit.
        // For cC=0, N=1 it gives 1, and for cC=1 it gives 1 whatever N is.
        this.state.cD = this.state.N  & ~this.state.cC;
        this.state.cD = this.state.cC ^ this.state.cD;
        this.state.cB = this.state.cC ^ this.state.cB;
        this.state.cE = this.state.N  & ~this.state.cC;
        this.state.cE = this.state.F  ^ this.state.cE;
        this.state.cF = this.state.cC ^ this.state.N;
        // bP is folded with the entry value of y and then drives the bd, bq and z updates below; y
        // itself is replaced much later.
        this.state.bP = this.state.y  ^ this.state.bP;

        // Computes cG = co ^ (O & ~(ak ^ (bP & bT))), folds it into bd, and then folds the new bd
        // into L. L must see bd after its update, so the two XORs keep this order.
        this.state.cG = this.state.bP & this.state.bT;
        this.state.cG = this.state.ak ^ this.state.cG;
        this.state.cG = this.state.O  & ~this.state.cG;
        this.state.cG = this.state.co ^ this.state.cG;
        this.state.bd = this.state.cG ^ this.state.bd;
        this.state.L  = this.state.bd ^ this.state.L;
        // The bq chain ends with & ~G, so wherever G is set the O-dependent part is dropped and aL
        // receives only aZ there. The new aZ comes from z, which was just folded with bP.
        this.state.bq = this.state.bP ^ this.state.bq;
        this.state.bq = this.state.O  & ~this.state.bq;
        this.state.bq = this.state.az ^ this.state.bq;
        this.state.bq = this.state.bq & ~this.state.G;
        this.state.z  = this.state.bP ^ this.state.z;
        this.state.aZ = this.state.z  ^ this.state.aZ;
        this.state.bq = this.state.aZ ^ this.state.bq;
        this.state.aL = this.state.bq ^ this.state.aL;
        // a is masked with ~bz using the entry value of bz, because bz is replaced much further
        // down. Both the t chain and the at update read this masked a before a is reused as
        // scratch.
        this.state.a  = this.state.a  & ~this.state.bz;
        this.state.cn = this.state.a  ^ this.state.cn;
        this.state.bf = this.state.cn ^ this.state.bf;
        this.state.bf = this.state.ax & ~this.state.bf;
        this.state.bf = this.state.q  ^ this.state.bf;

        // Q receives q ^ (ax & ~(cn ^ bf)). bf is immediately reused to hold bW ^ Q, so its
        // earlier value survives only inside Q.
        this.state.Q  = this.state.bf ^ this.state.Q;
        this.state.bf = this.state.bW ^ this.state.Q;
        // Each group below starts with Q & x or Q & ~x, mixes in a second field, and is then ANDed
        // with A or ~A, so the term is cleared where that gate is 0. The bu ORs force those terms
        // to 1 where bu is set before the groups are XORed together.
        this.state.aC = this.state.Q  & ~this.state.aC;
        this.state.bL = this.state.Q  & this.state.bL;
        this.state.bL = this.state.bV ^ this.state.bL;
        this.state.bL = this.state.A  & ~this.state.bL;
        this.state.bV = this.state.Q  & ~this.state.I;
        this.state.bV = this.state.n  ^ this.state.bV;
        this.state.bV = this.state.A  & this.state.bV;
        this.state.n  = this.state.Q  & this.state.Y;
        this.state.n  = this.state.ah ^ this.state.n;
        this.state.bO = this.state.Q  & this.state.bO;
        this.state.bO = this.state.A  & this.state.bO;
        this.state.bO = this.state.aC ^ this.state.bO;
        this.state.bO = this.state.bu | this.state.bO;
        this.state.aA = this.state.Q  & this.state.aA;
        this.state.aA = this.state.bI ^ this.state.aA;
        this.state.B  = this.state.Q  & this.state.B;
        this.state.B  = this.state.A  & ~this.state.B;
        this.state.cj = this.state.Q  & ~this.state.cj;
        this.state.cj = this.state.bW ^ this.state.cj;
        this.state.cj = this.state.A  & ~this.state.cj;
        this.state.cj = this.state.aA ^ this.state.cj;
        this.state.cj = this.state.bu | this.state.cj;
        this.state.aa = this.state.Q  & ~this.state.aa;
        this.state.aa = this.state.bH ^ this.state.aa;
        this.state.bL = this.state.aa ^ this.state.bL;
        this.state.cj = this.state.bL ^ this.state.cj;
        // h collects the XOR of the aa, bL and cj chains. Together with L, it yields the region
        // masks that feed the aj and D blocks further down.
        this.state.h  = this.state.cj ^ this.state.h;

        // aD still holds F & p, so aD becomes h & ~(F & p). For h=1, F=1, p=1 the result is 0;
        // otherwise it copies h.
        this.state.aD = this.state.h  & ~this.state.aD;
        // cj and aa both end up equal to h & ~L. aa is (L | h) & ~L, and clearing the L bits from
        // L | h leaves exactly the h bits outside L. For h=1, L=0 both are 1; for h=1, L=1 both
        // are 0.
        this.state.cj = this.state.h  & ~this.state.L;
        this.state.bL = this.state.L  | this.state.h;
        this.state.aa = this.state.bL & ~this.state.L;
        // bH = h & L and aA = L & ~h complete the h/L region masks. aA, bH and bL are read again
        // once aj is known.
        this.state.bH = this.state.h  & this.state.L;
        this.state.aA = this.state.L  & ~this.state.h;
        this.state.aB = this.state.Q  & this.state.aB;
        this.state.aB = this.state.bc ^ this.state.aB;
        this.state.bV = this.state.aB ^ this.state.bV;
        this.state.bV = this.state.bu | this.state.bV;
        this.state.bg = this.state.Q  & ~this.state.bg;
        this.state.bg = this.state.bm ^ this.state.bg;
        this.state.bg = this.state.A  & this.state.bg;
        this.state.bg = this.state.n  ^ this.state.bg;
        this.state.bV = this.state.bg ^ this.state.bV;
        // V changes only here. Its new value gates the ad-dependent terms through V & and V & ~
        // below, and the mask V & ~aH is taken right away from the aH built at the start.
        this.state.V  = this.state.bV ^ this.state.V;
        this.state.aH = this.state.V  & ~this.state.aH;
        this.state.ck = this.state.Q  & this.state.ck;
        this.state.ck = this.state.J  ^ this.state.ck;
        this.state.ck = this.state.A  & this.state.ck;
        this.state.ck = this.state.bf ^ this.state.ck;
        this.state.bM = this.state.Q  & ~this.state.bM;
        this.state.bM = this.state.bo ^ this.state.bM;
        this.state.av = this.state.Q  & ~this.state.av;
        this.state.av = this.state.ar ^ this.state.av;
        this.state.av = this.state.A  & ~this.state.av;
        this.state.av = this.state.bM ^ this.state.av;
        this.state.av = this.state.av & ~this.state.bu;
        this.state.av = this.state.ck ^ this.state.av;
        // cf receives the av chain. av is then reused as cf | bE and reappears, XORed with bR,
        // when the bn terms are combined.
        this.state.cf = this.state.av ^ this.state.cf;
        this.state.av = this.state.cf | this.state.bE;

        // d is cleared where Q is set and then XORed with bI. v therefore changes by bO, which
        // mixes this d with B and the earlier bu-gated bO.
        this.state.d  = this.state.d  & ~this.state.Q;
        this.state.d  = this.state.bI ^ this.state.d;
        this.state.B  = this.state.d  ^ this.state.B;
        this.state.bO = this.state.B  ^ this.state.bO;
        this.state.v  = this.state.bO ^ this.state.v;

        // t is first reduced to t & ~a and then inverted inside bn & ~t. For bn=1 and t & ~a = 0,
        // the bit becomes 1 before bB is XORed in. M then changes by by, which has absorbed this
        // t.
        this.state.t  = this.state.t  & ~this.state.a;
        this.state.t  = this.state.bn & ~this.state.t;
        this.state.t  = this.state.bB ^ this.state.t;
        this.state.by = this.state.t  ^ this.state.by;
        this.state.M  = this.state.by ^ this.state.M;

        // by and t split one value by ac: t keeps by where ac is 0, and by becomes ac | by. For
        // ac=1, t is 0 and by is 1.
        this.state.by = this.state.M  & ~this.state.ao;
        this.state.by = this.state.R  ^ this.state.by;
        this.state.t  = this.state.by & ~this.state.ac;
        this.state.by = this.state.ac | this.state.by;

        // From the new M onward, most groups mask M with one other field, XOR in a second field,
        // and then gate the result with ac, ay, bC, ae or U.
        this.state.bB = this.state.cb ^ this.state.M;
        this.state.bO = this.state.bB & ~this.state.ac;

        this.state.bh = this.state.bB ^ this.state.bh;
        this.state.B  = this.state.bv ^ this.state.M;
        this.state.B  = this.state.B  & ~this.state.ac;
        this.state.d  = this.state.M  & this.state.ci;
        this.state.d  = this.state.R  ^ this.state.d;

        // aK = r ^ (aK | M) uses the entry value of r. r is reused for aq | M a few steps later,
        // so this read must come first.
        this.state.aK = this.state.aK | this.state.M;
        this.state.aK = this.state.r  ^ this.state.aK;
        this.state.bN = this.state.M  | this.state.bN;
        this.state.bN = this.state.ba ^ this.state.bN;
        this.state.bN = this.state.bC | this.state.bN;
        // ba is briefly af ^ M and is folded into aW. That aW is consumed by the bM chain before
        // aW is rebuilt from M & ~E.
        this.state.ba = this.state.af ^ this.state.M;
        this.state.aW = this.state.ba ^ this.state.aW;

        this.state.ba = this.state.M  & ~this.state.ci;
        this.state.ba = this.state.cb ^ this.state.ba;
        this.state.aM = this.state.aM | this.state.M;

        this.state.aM = this.state.aS ^ this.state.aM;
        this.state.r  = this.state.aq | this.state.M;
        this.state.r  = this.state.bC | this.state.r;
        // bI = M & R, then ck = bI & ~ac. bI keeps this value until the second af chain reads it.
        this.state.bI = this.state.M  & this.state.R;
        this.state.ck = this.state.bI & ~this.state.ac;
        this.state.bM = this.state.M  & this.state.E;
        this.state.bM = this.state.E  ^ this.state.bM;
        this.state.bO = this.state.bM ^ this.state.bO;
        this.state.bM = this.state.M  & ~this.state.aN;
        this.state.bM = this.state.R  ^ this.state.bM;
        this.state.t  = this.state.bM ^ this.state.t;
        this.state.t  = this.state.ay | this.state.t;
        this.state.bQ = this.state.M  & this.state.bQ;
        this.state.bQ = this.state.bw ^ this.state.bQ;
        // The bM chain alternates masks and XORs and ends in bi. For example, with M=1 the first
        // term bD & ~M is 0, so bM starts as aO alone.
        this.state.bM = this.state.bD & ~this.state.M;
        this.state.bM = this.state.aO ^ this.state.bM;
        this.state.bM = this.state.bM & ~this.state.bC;
        this.state.bM = this.state.bj ^ this.state.bM;
        this.state.bM = this.state.ae & ~this.state.bM;
        this.state.bM = this.state.aW ^ this.state.bM;
        // bi changes only here. From now on it gates the bn-driven terms, in & ~, plain & and |
        // forms.
        this.state.bi = this.state.bM ^ this.state.bi;

        // bM and aW are reused as scratch. bM = M & E & ~ac, and aW becomes a chain ending with U
        // | aW, so any bit set in U comes out set before t is XORed in.
        this.state.bM = this.state.M  & this.state.E;
        this.state.bM = this.state.bM & ~this.state.ac;
        this.state.aW = this.state.M  & ~this.state.E;
        this.state.aW = this.state.R  ^ this.state.aW;
        this.state.aW = this.state.aW & ~this.state.ac;
        this.state.aW = this.state.ba ^ this.state.aW;
        this.state.aW = this.state.aW & ~this.state.ay;
        this.state.aW = this.state.d  ^ this.state.aW;
        this.state.aW = this.state.U  | this.state.aW;
        // d is rewritten several times in this stretch, each time after the last read of its
        // previous value. Moving one of these writes would feed the wrong d into aW, r, ba, bM or
        // bv.
        this.state.d  = this.state.M  & this.state.bw;
        this.state.r  = this.state.d  ^ this.state.r;
        this.state.r  = this.state.ae & this.state.r;
        this.state.d  = this.state.M  & ~this.state.ci;
        this.state.d  = this.state.bJ ^ this.state.d;
        this.state.ba = this.state.ac | this.state.d;
        this.state.bM = this.state.d  ^ this.state.bM;
        // bU folds in M, aJ, bC and aK. aK is read here before it is recomputed as bJ ^ (M & ci)
        // on the following steps.
        this.state.bU = this.state.bU | this.state.M;
        this.state.bU = this.state.aJ ^ this.state.bU;
        this.state.bU = this.state.bU & ~this.state.bC;
        this.state.bU = this.state.aK ^ this.state.bU;
        this.state.aK = this.state.M  & this.state.ci;
        this.state.aK = this.state.bJ ^ this.state.aK;
        this.state.B  = this.state.aK ^ this.state.B;
        this.state.B  = this.state.ay | this.state.B;
        this.state.B  = this.state.bO ^ this.state.B;
        this.state.B  = this.state.B  | this.state.U;
        this.state.bO = this.state.M  & this.state.cb;
        this.state.bO = this.state.bJ ^ this.state.bO;
        // an is used with two definitions. First it is as ^ (M & an), which goes into bN; then it
        // is cb ^ (M & ~bJ), which goes into bS, ck and aN.
        this.state.an = this.state.M  & this.state.an;
        this.state.an = this.state.as ^ this.state.an;
        this.state.bN = this.state.an ^ this.state.bN;
        this.state.an = this.state.M  & ~this.state.bJ;
        this.state.an = this.state.cb ^ this.state.an;
        this.state.bS = this.state.an ^ this.state.bS;
        this.state.ck = this.state.an ^ this.state.ck;
        this.state.ck = this.state.ck & ~this.state.ay;
        this.state.af = this.state.af | this.state.M;
        this.state.af = this.state.as ^ this.state.af;
        this.state.af = this.state.bC | this.state.af;
        this.state.af = this.state.aM ^ this.state.af;
        this.state.af = this.state.ae & this.state.af;
        this.state.af = this.state.bN ^ this.state.af;
        // Z changes only here, by the af chain that gates with ae before XORing in bN.
        this.state.Z  = this.state.af ^ this.state.Z;
        // af is reused after the Z update: it becomes aN ^ (M & E). It feeds the aN chain and,
        // through ac | af, a second af chain that ends with & ~U.
        this.state.af = this.state.M  & this.state.E;
        this.state.af = this.state.aN ^ this.state.af;
        this.state.aN = this.state.ac & ~this.state.af;
        this.state.aN = this.state.an ^ this.state.aN;
        this.state.aN = this.state.aN & ~this.state.ay;
        this.state.aN = this.state.bM ^ this.state.aN;
        this.state.aN = this.state.U  | this.state.aN;
        this.state.af = this.state.ac | this.state.af;
        this.state.af = this.state.bI ^ this.state.af;
        this.state.af = this.state.ay | this.state.af;
        this.state.af = this.state.bS ^ this.state.af;
        this.state.af = this.state.af & ~this.state.U;
        // t collects the bS chain and is folded into aW, and aW is folded into j. j therefore
        // changes by t XORed with an aW whose bits were forced to 1 where U is set.
        this.state.bS = this.state.M  & ~this.state.ao;
        this.state.bS = this.state.ac | this.state.bS;
        this.state.bS = this.state.bO ^ this.state.bS;
        this.state.t  = this.state.bS ^ this.state.t;
        this.state.aW = this.state.t  ^ this.state.aW;
        this.state.j  = this.state.aW ^ this.state.j;
        // Once j is updated, aW, t, bS, bO, bI and bM become j/bE masks. bS and bI are both bE &
        // ~j. bM = j ^ (bE & j) equals j & ~bE: j=1, bE=1 gives 0, and j=1, bE=0 gives 1.
        this.state.aW = this.state.j  ^ this.state.bE;
        this.state.t  = this.state.aW & ~this.state.al;
        this.state.bS = this.state.bE & ~this.state.j;
        this.state.bO = this.state.bS & this.state.al;
        this.state.bI = this.state.bE & ~this.state.j;
        this.state.bM = this.state.bE & this.state.j;
        this.state.bM = this.state.j  ^ this.state.bM;
        this.state.t  = this.state.bM ^ this.state.t;
        // t = aL & ~t keeps aL only where the j/bE/al combination is 0. This t is later XORed with
        // aY and then into aR before E is updated.
        this.state.t  = this.state.aL & ~this.state.t;
        this.state.bD = this.state.M  & ~this.state.bD;
        this.state.bD = this.state.bw ^ this.state.bD;
        this.state.bD = this.state.bC | this.state.bD;
        this.state.bD = this.state.bQ ^ this.state.bD;
        this.state.bD = this.state.ae & ~this.state.bD;
        this.state.bD = this.state.bU ^ this.state.bD;
        // ad changes only here. From this point, most scratch values built from F, al and N near
        // the top are combined with ad and then gated by V or aL.
        this.state.ad = this.state.bD ^ this.state.ad;

        // bK still holds F & (al ^ N) from the top, so this step keeps it only where ad is set
        // before XORing bX.
        this.state.bK = this.state.bK & this.state.ad;
        this.state.bK = this.state.bX ^ this.state.bK;
        this.state.bK = this.state.V  & ~this.state.bK;
        this.state.cx = this.state.ad | this.state.cx;
        this.state.cx = this.state.bX ^ this.state.cx;
        this.state.aH = this.state.cx ^ this.state.aH;
        this.state.ag = this.state.ag & ~this.state.ad;
        this.state.ag = this.state.bR ^ this.state.ag;
        this.state.ag = this.state.V  & this.state.ag;
        // cy still holds (F & al) ^ (N & ~(al & ~F)) from the top. It is masked with ad here and
        // reused for the al ^ (ad & ~cy) term a few steps later.
        this.state.cx = this.state.cy & this.state.ad;
        this.state.cx = this.state.ce ^ this.state.cx;
        this.state.bK = this.state.cx ^ this.state.bK;
        this.state.bK = this.state.aL & ~this.state.bK;
        this.state.bK = this.state.aH ^ this.state.bK;
        // aI takes the first ad-dependent result. aI later gates the y-dependent terms in aI & ~
        // and & aI forms.
        this.state.aI = this.state.bK ^ this.state.aI;
        this.state.bK = this.state.ad & this.state.bR;
        this.state.bK = this.state.al ^ this.state.bK;
        this.state.cF = this.state.ad & ~this.state.cF;
        this.state.cF = this.state.i  ^ this.state.cF;
        this.state.cF = this.state.V  & ~this.state.cF;
        this.state.cC = this.state.cC & this.state.ad;
        this.state.cC = this.state.cA ^ this.state.cC;
        this.state.cC = this.state.V  & ~this.state.cC;
        this.state.cC = this.state.bK ^ this.state.cC;
        this.state.bK = this.state.cB & this.state.ad;
        this.state.bK = this.state.cD ^ this.state.bK;
        this.state.bK = this.state.V  & this.state.bK;
        this.state.cD = this.state.ad | this.state.al;
        this.state.cD = this.state.aR ^ this.state.cD;
        this.state.cA = this.state.ad & ~this.state.aR;
        this.state.cA = this.state.bZ ^ this.state.cA;
        this.state.cA = this.state.V  & this.state.cA;
        this.state.cA = this.state.cD ^ this.state.cA;
        this.state.cE = this.state.cE & ~this.state.ad;
        this.state.cE = this.state.bR ^ this.state.cE;
        this.state.cy = this.state.ad & ~this.state.cy;
        this.state.cy = this.state.al ^ this.state.cy;
        this.state.cF = this.state.cy ^ this.state.cF;
        this.state.cF = this.state.aL & ~this.state.cF;
        this.state.cF = this.state.cA ^ this.state.cF;
        // cF ends as its V- and aL-gated chain XORed with ae. This is the entry ae, because ae is
        // rewritten only much later. cF and w later form the masks used with o.
        this.state.cF = this.state.cF ^ this.state.ae;
        this.state.cw = this.state.ad & ~this.state.cw;
        this.state.cw = this.state.aR ^ this.state.cw;
        this.state.ag = this.state.cw ^ this.state.ag;
        this.state.s  = this.state.s  & this.state.ad;
        this.state.s  = this.state.W  ^ this.state.s;
        this.state.bK = this.state.s  ^ this.state.bK;
        this.state.bK = this.state.aL & ~this.state.bK;
        this.state.bK = this.state.cC ^ this.state.bK;
        // k changes only here, by the aL-gated s and bK terms XORed with cC.
        this.state.k  = this.state.bK ^ this.state.k;
        this.state.cB = this.state.cB & this.state.ad;
        this.state.cB = this.state.cz ^ this.state.cB;
        this.state.cB = this.state.V  & ~this.state.cB;
        this.state.cB = this.state.cE ^ this.state.cB;
        this.state.cB = this.state.aL & this.state.cB;
        this.state.cB = this.state.ag ^ this.state.cB;
        // bu is updated at the end of the ad block. The Q and A groups above read its entry value,
        // while the aw term and the A/e/Q groups at the end of apply read this new one.
        this.state.bu = this.state.cB ^ this.state.bu;

        // aS = aq ^ (M & ~aS) reads the entry value of aq, which is replaced by the next group.
        // The result is kept until bH is XORed into it.
        this.state.aS = this.state.M  & ~this.state.aS;
        this.state.aS = this.state.aq ^ this.state.aS;
        this.state.aS = this.state.aS & ~this.state.bC;
        this.state.aq = this.state.M  & ~this.state.E;
        this.state.aq = this.state.bJ ^ this.state.aq;
        this.state.aq = this.state.aq & this.state.ac;
        this.state.aq = this.state.bB ^ this.state.aq;
        // bB is reused. Its earlier cb ^ M value has already gone into bO, bh and aq, and it now
        // becomes bv ^ (M & ~ci) for the ba, ck and af chain that ends in bz.
        this.state.bB = this.state.M  & ~this.state.ci;
        this.state.bB = this.state.bv ^ this.state.bB;
        this.state.ba = this.state.bB ^ this.state.ba;
        this.state.ck = this.state.ba ^ this.state.ck;
        this.state.af = this.state.ck ^ this.state.af;
        // bz changes here, after its entry value was used to mask a. The bn-driven terms below
        // read the new bz.
        this.state.bz = this.state.af ^ this.state.bz;

        this.state.bv = this.state.M  & this.state.bv;
        this.state.bv = this.state.E  ^ this.state.bv;
        this.state.bv = this.state.ac | this.state.bv;
        this.state.bv = this.state.d  ^ this.state.bv;
        this.state.bv = this.state.bv & ~this.state.ay;
        this.state.bv = this.state.aq ^ this.state.bv;
        this.state.aN = this.state.bv ^ this.state.aN;
        // br changes only here, by the bv and aN chains; one is gated by ~ay and the other forced
        // to 1 where U is set.
        this.state.br = this.state.aN ^ this.state.br;

        this.state.aN = this.state.br | this.state.H;
        this.state.bv = this.state.bY & ~this.state.br;

        // ao = M & ~ao reads the entry value of ao. The result is XORed with bx, folded into by
        // and then into B before aj changes.
        this.state.ao = this.state.M  & ~this.state.ao;
        this.state.ao = this.state.bx ^ this.state.ao;
        this.state.by = this.state.ao ^ this.state.by;
        this.state.by = this.state.ay | this.state.by;
        this.state.by = this.state.bh ^ this.state.by;
        this.state.B  = this.state.by ^ this.state.B;
        this.state.aj = this.state.B  ^ this.state.aj;

        // With aj updated, the following steps rebuild many scratch names as aj masks against h,
        // L, F and p. For example, bJ = (aj | F) & ~F equals aj & ~F, and cz = F & ~(aj & F)
        // equals F & ~aj.
        this.state.B  = this.state.aj & ~this.state.h;
        this.state.by = this.state.aj & this.state.h;
        this.state.by = this.state.L  ^ this.state.by;
        // bH is still h & L, so bh = aj & bH sets a bit only where aj, h and L are all 1.
        this.state.bh = this.state.aj & this.state.bH;
        this.state.ao = this.state.aj & this.state.h;
        this.state.ao = this.state.bL ^ this.state.ao;
        // bx = ~aj & F is the same mask as F & ~aj; the negation applies to aj alone.
        this.state.bx = ~this.state.aj & this.state.F;
        this.state.aq = this.state.aj & ~this.state.p;
        this.state.d  = this.state.aj & this.state.aA;
        this.state.d  = this.state.bH ^ this.state.d;
        this.state.af = this.state.aj & ~this.state.h;
        this.state.af = this.state.bH ^ this.state.af;
        this.state.ck = this.state.aj & ~this.state.L;
        this.state.ck = this.state.bL ^ this.state.ck;
        this.state.ba = this.state.aa ^ this.state.aj;
        this.state.bB = this.state.aj | this.state.F;
        this.state.bJ = this.state.bB & ~this.state.F;
        this.state.cB = this.state.p  | this.state.bB;
        this.state.ag = this.state.bB & ~this.state.p;
        this.state.cE = this.state.aj & this.state.F;
        this.state.cz = this.state.F  & ~this.state.cE;
        this.state.bK = this.state.cz & ~this.state.p;
        this.state.cC = this.state.p  | this.state.cz;
        this.state.s  = this.state.bL ^ this.state.aj;
        this.state.W  = this.state.aj & this.state.h;
        this.state.cw = this.state.aj ^ this.state.F;
        this.state.aR = this.state.aj & ~this.state.bH;
        this.state.aR = this.state.h  ^ this.state.aR;
        // aa still holds h & ~L, so this step gives L ^ (aj & ~(h & ~L)). For aj=1, h=1, L=0 it
        // yields L ^ 0 = 0.
        this.state.aa = this.state.aj & ~this.state.aa;
        this.state.aa = this.state.L  ^ this.state.aa;
        this.state.cA = this.state.aj & this.state.aA;
        this.state.cA = this.state.h  ^ this.state.cA;
        this.state.cy = this.state.aj & ~this.state.F;
        this.state.cy = this.state.cy & ~this.state.p;
        this.state.bR = this.state.aj & this.state.cj;
        this.state.bR = this.state.bH ^ this.state.bR;
        this.state.cD = this.state.aj & this.state.h;
        this.state.cD = this.state.bH ^ this.state.cD;

        // bH is overwritten only after its h & L value was consumed by bh, d, af, aR, bR and cD
        // above.
        this.state.bH = this.state.M  & ~this.state.E;
        this.state.bH = this.state.bj ^ this.state.bH;
        this.state.aS = this.state.bH ^ this.state.aS;
        this.state.r  = this.state.aS ^ this.state.r;
        // D changes only here. The block below combines D with the aj/h/L masks, gates the results
        // with ab and T, and finishes by updating c, cd, e and w in that order.
        this.state.D  = this.state.r  ^ this.state.D;
        this.state.r  = this.state.D  & ~this.state.h;
        this.state.r  = this.state.by ^ this.state.r;
        this.state.cA = this.state.cA & ~this.state.D;
        this.state.cA = this.state.s  ^ this.state.cA;
        this.state.s  = this.state.bh & ~this.state.D;
        this.state.s  = this.state.L  ^ this.state.s;
        this.state.s  = this.state.s  & ~this.state.ab;
        this.state.bR = this.state.bR & ~this.state.D;
        this.state.bR = this.state.W  ^ this.state.bR;
        this.state.bL = this.state.bL | this.state.D;
        this.state.bL = this.state.ao ^ this.state.bL;
        this.state.bL = this.state.bL & ~this.state.ab;
        this.state.ao = this.state.cD & ~this.state.D;
        this.state.ao = this.state.aA ^ this.state.ao;
        this.state.ao = this.state.ao & ~this.state.ab;
        this.state.aA = this.state.cj & ~this.state.D;
        this.state.aA = this.state.cD ^ this.state.aA;
        this.state.aA = this.state.aA & ~this.state.ab;
        this.state.aA = this.state.bR ^ this.state.aA;
        // A term gated as T & ~x is cleared wherever T is 0. aA is built twice this way: first it
        // is XORed with ck into c, then it is rebuilt and combined with B into w.
        this.state.aA = this.state.T  & ~this.state.aA;
        this.state.bR = this.state.D  & ~this.state.h;
        this.state.bR = this.state.cj ^ this.state.bR;
        this.state.cj = this.state.d  & ~this.state.D;
        this.state.cj = this.state.aa ^ this.state.cj;
        this.state.ao = this.state.cj ^ this.state.ao;
        this.state.ao = this.state.T  & ~this.state.ao;
        this.state.cj = this.state.v  & ~this.state.D;
        this.state.aa = this.state.D  | this.state.ba;
        this.state.aa = this.state.aa & ~this.state.ab;
        this.state.ck = this.state.ck | this.state.D;
        this.state.ck = this.state.af ^ this.state.ck;
        this.state.ck = this.state.ab | this.state.ck;
        this.state.ck = this.state.r  ^ this.state.ck;
        this.state.aA = this.state.ck ^ this.state.aA;
        // c changes only here. aA is immediately rebuilt from D & B for the w update, so c
        // receives the earlier aA.
        this.state.c  = this.state.aA ^ this.state.c;
        this.state.aA = this.state.D  & this.state.B;
        this.state.aA = this.state.aA & ~this.state.ab;
        this.state.aA = this.state.bR ^ this.state.aA;
        this.state.aA = this.state.T  & ~this.state.aA;
        this.state.bR = this.state.aR & ~this.state.D;
        this.state.bR = this.state.by ^ this.state.bR;
        this.state.aa = this.state.bR ^ this.state.aa;
        this.state.ao = this.state.aa ^ this.state.ao;
        // cd changes only here and is later paired with G and ay as a mask operand.
        this.state.cd = this.state.ao ^ this.state.cd;
        this.state.bh = this.state.D  & ~this.state.bh;
        this.state.bh = this.state.aR ^ this.state.bh;
        this.state.s  = this.state.bh ^ this.state.s;
        this.state.ba = this.state.D  & ~this.state.ba;
        this.state.ba = this.state.by ^ this.state.ba;
        this.state.bL = this.state.ba ^ this.state.bL;
        this.state.bL = this.state.T  & ~this.state.bL;
        this.state.bL = this.state.s  ^ this.state.bL;
        // e changes only here, before Y, and the Y/e masks built later read this new e.
        this.state.e  = this.state.bL ^ this.state.e;
        this.state.B  = this.state.D  & this.state.B;
        this.state.B  = this.state.d  ^ this.state.B;
        this.state.B  = this.state.ab | this.state.B;
        this.state.B  = this.state.cA ^ this.state.B;
        this.state.aA = this.state.B  ^ this.state.aA;
        this.state.w  = this.state.aA ^ this.state.w;

        // These masks split each bit by cF and w. d = (cF & ~w) | w equals cF | w, the same as aA,
        // and s = w & ~(w & ~cF) equals w & cF, the same as ba. With cF=1, w=1 both are 1.
        this.state.aA = this.state.cF | this.state.w;
        this.state.B  = this.state.cF ^ this.state.w;
        this.state.cA = this.state.cF & ~this.state.w;
        this.state.d  = this.state.cA | this.state.w;
        this.state.bL = this.state.w  & ~this.state.cF;
        this.state.s  = this.state.w  & ~this.state.bL;
        this.state.ba = this.state.w  & this.state.cF;

        // at reads a as masked earlier by ~bz, and this chain ends by updating S. a is reused as
        // scratch further down, so this read has to stay ahead of that.
        this.state.at = this.state.a  ^ this.state.at;
        this.state.bk = this.state.at ^ this.state.bk;
        this.state.bk = this.state.bn & ~this.state.bk;
        this.state.bk = this.state.aQ ^ this.state.bk;
        this.state.aY = this.state.bk ^ this.state.aY;
        this.state.S  = this.state.aY ^ this.state.S;
        // Once S is updated, the S/bC/bs masks below build several terms forced to 1 where K is
        // set. One reaches x through au in this block, while others wait for the bn and bl
        // updates.
        this.state.aY = this.state.S  & ~this.state.bC;
        this.state.bk = this.state.aY & ~this.state.bs;
        this.state.aY = this.state.aY & ~this.state.bs;
        this.state.aQ = this.state.bC | this.state.S;
        this.state.at = this.state.bs | this.state.aQ;
        this.state.at = this.state.aQ ^ this.state.at;
        this.state.aE = this.state.at ^ this.state.aE;
        this.state.aE = this.state.K  | this.state.aE;
        this.state.at = this.state.aQ & ~this.state.bC;
        this.state.at = this.state.bs | this.state.at;
        this.state.aY = this.state.aQ ^ this.state.aY;
        this.state.aY = this.state.ae & ~this.state.aY;
        this.state.aY = this.state.bC ^ this.state.aY;
        this.state.cg = this.state.aY ^ this.state.cg;
        this.state.cg = this.state.be | this.state.cg;
        this.state.aY = this.state.bC & ~this.state.S;
        this.state.aV = this.state.aY ^ this.state.aV;
        this.state.aV = this.state.ae & this.state.aV;
        this.state.aE = this.state.aV ^ this.state.aE;
        this.state.aE = this.state.aE & ~this.state.be;
        this.state.aV = this.state.aY & ~this.state.bs;
        this.state.aV = this.state.aV & ~this.state.ae;
        this.state.aV = this.state.K  | this.state.aV;
        this.state.aY = this.state.aY & ~this.state.bs;
        this.state.aY = this.state.aQ ^ this.state.aY;
        this.state.aX = this.state.aY ^ this.state.aX;
        this.state.aX = this.state.K  | this.state.aX;
        // a is reused as aQ ^ (bs | (S ^ bC)) after the earlier reads of its masked value. This
        // new a feeds the at term, which is then masked with ~K.
        this.state.aY = this.state.S  ^ this.state.bC;
        this.state.a  = this.state.bs | this.state.aY;
        this.state.a  = this.state.aQ ^ this.state.a;
        this.state.by = this.state.ae & ~this.state.a;
        this.state.bk = this.state.aY ^ this.state.bk;
        this.state.bk = this.state.ae | this.state.bk;
        this.state.bh = this.state.S  & this.state.bC;
        this.state.au = this.state.bh ^ this.state.au;
        this.state.au = this.state.K  | this.state.au;
        this.state.aR = this.state.bh & ~this.state.bs;
        this.state.aR = this.state.aQ ^ this.state.aR;
        this.state.aR = this.state.K  | this.state.aR;
        this.state.ao = this.state.bs | this.state.bh;
        this.state.ao = this.state.bh ^ this.state.ao;
        this.state.ch = this.state.ao ^ this.state.ch;
        this.state.ch = this.state.K  | this.state.ch;
        this.state.ao = this.state.bh & this.state.ae;
        this.state.aa = this.state.bs | this.state.bh;
        this.state.aa = this.state.aY ^ this.state.aa;
        this.state.ao = this.state.aa ^ this.state.ao;
        this.state.aV = this.state.ao ^ this.state.aV;
        this.state.ao = this.state.bC & ~this.state.bh;
        this.state.aa = this.state.bs | this.state.ao;
        this.state.aa = this.state.ae & ~this.state.aa;
        this.state.bR = this.state.bs | this.state.ao;
        this.state.bR = this.state.aQ ^ this.state.bR;
        this.state.aa = this.state.bR ^ this.state.aa;
        this.state.aR = this.state.aa ^ this.state.aR;
        this.state.aR = this.state.aR & ~this.state.be;
        this.state.at = this.state.ao ^ this.state.at;
        this.state.ca = this.state.at ^ this.state.ca;
        this.state.au = this.state.ca ^ this.state.au;
        this.state.cg = this.state.au ^ this.state.cg;
        // x changes only here. The block below combines x with aj, p, F, h and N and ends by
        // updating G.
        this.state.x  = this.state.cg ^ this.state.x;

        // bJ still holds aj & ~F from the aj masks, so cg starts as (aj & ~F) ^ x.
        this.state.cg = this.state.bJ ^ this.state.x;
        this.state.au = this.state.p  | this.state.cg;
        this.state.ca = this.state.cg & this.state.p;
        this.state.ca = this.state.cg ^ this.state.ca;
        this.state.ca = this.state.h  & ~this.state.ca;
        this.state.cg = this.state.x  & ~this.state.cE;
        this.state.cg = this.state.bB ^ this.state.cg;
        this.state.aq = this.state.cg ^ this.state.aq;
        this.state.aq = this.state.h  & ~this.state.aq;
        this.state.ao = this.state.x  & this.state.cw;
        this.state.ao = this.state.bB ^ this.state.ao;
        this.state.ao = this.state.p  | this.state.ao;
        this.state.aa = this.state.x  & ~this.state.bB;
        this.state.aa = this.state.bx ^ this.state.aa;
        this.state.au = this.state.aa ^ this.state.au;
        this.state.au = this.state.h  & ~this.state.au;
        this.state.aa = this.state.x  & this.state.aj;
        this.state.ao = this.state.aa ^ this.state.ao;
        this.state.au = this.state.ao ^ this.state.au;
        this.state.au = this.state.N  & this.state.au;
        this.state.ao = this.state.x  & ~this.state.cE;
        this.state.ao = this.state.bx ^ this.state.ao;
        this.state.cy = this.state.ao ^ this.state.cy;
        this.state.aq = this.state.cy ^ this.state.aq;
        this.state.aq = this.state.N  & this.state.aq;
        this.state.cy = this.state.x  & this.state.aj;
        this.state.cy = this.state.F  ^ this.state.cy;
        this.state.bK = this.state.cy ^ this.state.bK;
        this.state.bK = this.state.h  & this.state.bK;
        this.state.cy = this.state.x  & ~this.state.bB;
        this.state.cy = this.state.bJ ^ this.state.cy;
        this.state.bK = this.state.cy ^ this.state.bK;
        this.state.bK = this.state.N  & ~this.state.bK;
        this.state.cw = this.state.x  & ~this.state.cw;
        this.state.cw = this.state.cE ^ this.state.cw;
        this.state.ag = this.state.cw ^ this.state.ag;
        this.state.cw = this.state.x  & this.state.bB;
        this.state.cw = this.state.cz ^ this.state.cw;
        this.state.cC = this.state.cw ^ this.state.cC;
        this.state.cC = this.state.h  & this.state.cC;
        this.state.aF = this.state.cw ^ this.state.aF;
        this.state.aD = this.state.aF ^ this.state.aD;
        this.state.bK = this.state.aD ^ this.state.bK;
        this.state.bK = this.state.bK ^ this.state.bs;
        // aD = aj ^ (x & aj) equals aj & ~x. For aj=1, x=1 it is 0, and for aj=1, x=0 it is 1.
        this.state.aD = this.state.x  & this.state.aj;
        this.state.aD = this.state.aj ^ this.state.aD;
        this.state.aD = this.state.aD & this.state.p;
        this.state.aD = this.state.h  & ~this.state.aD;
        this.state.aD = this.state.ag ^ this.state.aD;
        this.state.ag = this.state.x  & ~this.state.bB;
        this.state.ag = this.state.bB ^ this.state.ag;
        this.state.cB = this.state.ag ^ this.state.cB;
        this.state.cB = this.state.h  & this.state.cB;
        this.state.cB = this.state.N  & ~this.state.cB;
        this.state.cB = this.state.aD ^ this.state.cB;
        // G changes only here. cd and G are then combined into masks that are read after ay and y
        // change.
        this.state.G  = this.state.cB ^ this.state.G;

        // cB, aD and ag start from the same value, G & ~cd, but each is later combined with a
        // different term, so they are kept as three separate fields.
        this.state.cB = this.state.G  & ~this.state.cd;
        this.state.aD = this.state.G  & ~this.state.cd;
        this.state.ag = this.state.G  & ~this.state.cd;
        // bB = G ^ (cd | G) equals cd & ~G. With G=1 the OR is 1 and the XOR clears the bit; with
        // G=0 it leaves cd.
        this.state.bB = this.state.cd | this.state.G;
        this.state.bB = this.state.G  ^ this.state.bB;
        this.state.aF = this.state.cd | this.state.G;
        // bJ is overwritten with cw ^ p only after cg and cy above read its aj & ~F value. The
        // result feeds Y through cC and aq.
        this.state.cw = this.state.x  & ~this.state.aj;
        this.state.cw = this.state.bJ ^ this.state.cw;
        this.state.bJ = this.state.cw ^ this.state.p;
        this.state.cC = this.state.bJ ^ this.state.cC;
        this.state.aq = this.state.cC ^ this.state.aq;

        // Y changes only here. In the masks below, cE = e & ~(e & ~Y) equals e & Y, and ao = e |
        // (Y & ~e) equals e | Y. For example, e=0, Y=1 gives cy=1 and ao=1.
        this.state.Y  = this.state.aq ^ this.state.Y;
        this.state.aq = this.state.e  | this.state.Y;
        this.state.cC = this.state.Y  & this.state.e;
        this.state.bJ = this.state.Y  ^ this.state.e;
        this.state.cz = this.state.e  & ~this.state.Y;
        this.state.cE = this.state.e  & ~this.state.cz;
        this.state.cy = this.state.Y  & ~this.state.e;
        this.state.ao = this.state.e  | this.state.cy;
        this.state.cw = this.state.p  | this.state.cw;
        this.state.cw = this.state.cg ^ this.state.cw;
        this.state.ca = this.state.cw ^ this.state.ca;
        this.state.au = this.state.ca ^ this.state.au;
        // ac changes here, after every ac gate above has used its entry value.
        this.state.ac = this.state.au ^ this.state.ac;
        this.state.at = this.state.ae | this.state.at;
        this.state.at = this.state.a  ^ this.state.at;
        this.state.at = this.state.at & ~this.state.K;
        this.state.bh = this.state.ae | this.state.bh;
        this.state.ch = this.state.bh ^ this.state.ch;
        this.state.ch = this.state.be | this.state.ch;
        this.state.ch = this.state.aV ^ this.state.ch;
        // bn changes only here. The long block below builds masks of bn with bE, l, cf and P and
        // ends with the updates of o, bb, K, M, ay and y.
        this.state.bn = this.state.ch ^ this.state.bn;
        // ch = bn & ~bE and aV = bn ^ (ch & ~l). For bn=1, bE=0, l=0, ch is 1 and aV is 0, while
        // for l=1 aV stays 1.
        this.state.ch = this.state.bn & ~this.state.bE;
        this.state.aV = this.state.ch & ~this.state.l;
        this.state.aV = this.state.bn ^ this.state.aV;
        this.state.bh = this.state.cf | this.state.aV;
        this.state.bh = this.state.bn ^ this.state.bh;
        this.state.bh = this.state.P  | this.state.bh;
        // ae and a both get ch & ~cf. ae is reused as a scratch name here, after its entry value
        // was last read by the at and bh steps.
        this.state.ae = this.state.ch & ~this.state.cf;
        this.state.a  = this.state.ch & ~this.state.cf;
        // cc = b ^ (bn & ~cc) reads the entry value of b. b is then rewritten as bz & cc and
        // afterwards as bA ^ b, so each read of b uses the value from the step just before it.
        this.state.cc = this.state.bn & ~this.state.cc;
        this.state.cc = this.state.b  ^ this.state.cc;
        this.state.b  = this.state.bz & this.state.cc;
        this.state.au = this.state.bn | this.state.ap;
        this.state.au = this.state.au & ~this.state.bz;
        this.state.au = this.state.cc ^ this.state.au;
        this.state.cc = this.state.bE & ~this.state.bn;
        this.state.ca = this.state.cc & ~this.state.l;
        this.state.cw = this.state.ca & ~this.state.cf;
        this.state.ca = this.state.cf | this.state.ca;
        this.state.bA = this.state.bn | this.state.bA;
        this.state.bA = this.state.am ^ this.state.bA;
        this.state.b  = this.state.bA ^ this.state.b;
        // bA is reused as bE | bn. aa, bR and r all start from the same bA & ~l and then diverge
        // through different XORs and ORs.
        this.state.bA = this.state.bE | this.state.bn;
        this.state.cg = this.state.l  | this.state.bA;
        this.state.bx = this.state.cf | this.state.bA;
        this.state.bx = this.state.bA ^ this.state.bx;
        this.state.aa = this.state.bA & ~this.state.l;
        this.state.aa = this.state.bE ^ this.state.aa;
        this.state.a  = this.state.aa ^ this.state.a;
        this.state.a  = this.state.P  | this.state.a;
        this.state.aa = this.state.bA & ~this.state.l;
        this.state.bR = this.state.bA & ~this.state.l;
        this.state.aQ = this.state.bA & ~this.state.bn;
        this.state.ck = this.state.l  | this.state.aQ;
        this.state.ck = this.state.ch ^ this.state.ck;
        this.state.r  = this.state.bA & ~this.state.l;
        this.state.r  = this.state.cf | this.state.r;
        this.state.cm = this.state.bn & this.state.cm;
        this.state.cm = this.state.bz & ~this.state.cm;
        this.state.af = this.state.bE & this.state.bn;
        this.state.cD = this.state.af & ~this.state.l;
        this.state.cD = this.state.bn ^ this.state.cD;
        this.state.W  = this.state.cf | this.state.cD;
        this.state.cD = this.state.cD & this.state.cf;
        this.state.cD = this.state.bn ^ this.state.cD;
        this.state.cD = this.state.P  | this.state.cD;
        // aS = bn & ~(bE & bn) equals bn & ~bE, the same mask already held in ch.
        this.state.aS = this.state.bn & ~this.state.af;
        this.state.bH = this.state.l  | this.state.aS;
        this.state.bH = this.state.bA ^ this.state.bH;
        this.state.ca = this.state.bH ^ this.state.ca;
        this.state.bh = this.state.ca ^ this.state.bh;
        this.state.bR = this.state.aS ^ this.state.bR;
        this.state.av = this.state.bR ^ this.state.av;
        this.state.av = this.state.av & ~this.state.P;
        this.state.av = this.state.bx ^ this.state.av;
        this.state.av = this.state.bi & ~this.state.av;
        this.state.cw = this.state.af ^ this.state.cw;
        this.state.bx = this.state.af & ~this.state.l;
        this.state.bx = this.state.cc ^ this.state.bx;
        this.state.cc = this.state.l  | this.state.bn;
        this.state.cc = this.state.bA ^ this.state.cc;
        this.state.cc = this.state.cf & ~this.state.cc;
        this.state.cc = this.state.bn ^ this.state.cc;
        this.state.cc = this.state.cc & ~this.state.P;
        // g is masked with ~bn and is read again only inside the bp chain before being rebuilt
        // from ay and G.
        this.state.g  = this.state.g  & ~this.state.bn;
        this.state.aw = this.state.bn & this.state.aw;
        this.state.aw = this.state.aU ^ this.state.aw;
        this.state.aw = this.state.bz & this.state.aw;
        this.state.aw = this.state.cu ^ this.state.aw;
        this.state.aw = this.state.cf | this.state.aw;
        this.state.aw = this.state.b  ^ this.state.aw;
        // Q is updated a second time, by the aw chain. The Q & ~cE and Q & ~cy terms right after,
        // and the A/e/Q groups at the end of apply, read this newer Q.
        this.state.Q  = this.state.aw ^ this.state.Q;
        this.state.aw = this.state.Q  & ~this.state.cE;
        this.state.aw = this.state.Y  ^ this.state.aw;
        this.state.aw = this.state.bu | this.state.aw;
        // b = Q & ~cy is held until the final steps, where it is combined with cv and then with
        // aw.
        this.state.b  = this.state.Q  & ~this.state.cy;
        // cu = bE ^ bn replaces its entry value only after that value was used in the aw chain
        // above.
        this.state.cu = this.state.bE ^ this.state.bn;
        this.state.aU = this.state.cu & ~this.state.l;
        this.state.aU = this.state.af ^ this.state.aU;
        this.state.W  = this.state.aU ^ this.state.W;
        this.state.cD = this.state.W  ^ this.state.cD;
        this.state.cg = this.state.cu ^ this.state.cg;
        this.state.r  = this.state.cg ^ this.state.r;
        this.state.a  = this.state.r  ^ this.state.a;
        this.state.av = this.state.a  ^ this.state.av;
        // o changes only here. The masks below pair o with the cF/w masks built earlier: av = cF ^
        // (o & cF) equals cF & ~o, and W = cF ^ (o & ~cF) equals cF | o.
        this.state.o  = this.state.av ^ this.state.o;

        this.state.av = this.state.o  & this.state.cF;
        this.state.av = this.state.cF ^ this.state.av;
        this.state.a  = this.state.aA ^ this.state.o;
        this.state.r  = this.state.o  & this.state.cF;
        this.state.r  = this.state.w  ^ this.state.r;
        this.state.cg = this.state.o  & this.state.bL;
        this.state.W  = this.state.o  & ~this.state.cF;
        this.state.W  = this.state.cF ^ this.state.W;
        this.state.aU = this.state.o  & this.state.w;
        this.state.aU = this.state.bL ^ this.state.aU;
        this.state.af = this.state.o  & this.state.cA;
        this.state.af = this.state.d  ^ this.state.af;
        this.state.d  = this.state.o  & this.state.d;
        this.state.d  = this.state.ba ^ this.state.d;
        this.state.bA = this.state.o  & ~this.state.B;
        this.state.bA = this.state.bL ^ this.state.bA;
        this.state.bR = this.state.o  & ~this.state.cF;
        this.state.bR = this.state.w  ^ this.state.bR;
        this.state.aS = this.state.o  & ~this.state.cF;
        this.state.aS = this.state.cA ^ this.state.aS;
        this.state.ca = this.state.o  & this.state.B;
        this.state.ca = this.state.B  ^ this.state.ca;
        this.state.bH = this.state.o  & ~this.state.aA;
        this.state.bH = this.state.ba ^ this.state.bH;
        this.state.ba = this.state.o  & this.state.cF;
        this.state.ba = this.state.cA ^ this.state.ba;

        // cA, ae and aa are rebuilt from cu. cA ends in bb, and aa and cc are folded into ae to
        // update K.
        this.state.cA = this.state.cu & ~this.state.l;
        this.state.cA = this.state.ch ^ this.state.cA;
        this.state.ae = this.state.cA ^ this.state.ae;
        this.state.ae = this.state.ae & ~this.state.P;
        this.state.ae = this.state.bi & ~this.state.ae;
        this.state.cA = this.state.cf | this.state.cu;
        this.state.cA = this.state.aV ^ this.state.cA;
        this.state.cA = this.state.cA & ~this.state.P;
        this.state.cA = this.state.cw ^ this.state.cA;
        this.state.cA = this.state.bi & this.state.cA;
        this.state.cA = this.state.bh ^ this.state.cA;
        this.state.bb = this.state.cA ^ this.state.bb;

        this.state.aa = this.state.cu ^ this.state.aa;
        this.state.aa = this.state.cf | this.state.aa;
        this.state.aa = this.state.ck ^ this.state.aa;
        this.state.cc = this.state.aa ^ this.state.cc;
        this.state.ae = this.state.cc ^ this.state.ae;
        // K changes only here, after every K | x and x & ~K term above has read its entry value.
        this.state.K  = this.state.ae ^ this.state.K;

        // Most fields here follow one pattern: mask with bn, XOR a second field, AND with bz, XOR
        // a third field, and then OR with cf.
        this.state.cq = this.state.cq & ~this.state.bn;
        this.state.aP = this.state.bn & this.state.aP;
        this.state.aP = this.state.bz & this.state.aP;
        this.state.bp = this.state.bn & ~this.state.bp;
        this.state.bp = this.state.cv ^ this.state.bp;
        this.state.bp = this.state.bz & this.state.bp;
        this.state.bp = this.state.g  ^ this.state.bp;
        this.state.bp = this.state.cf | this.state.bp;
        this.state.cr = this.state.bn & this.state.cr;
        this.state.cr = this.state.aT ^ this.state.cr;
        this.state.cr = this.state.bz & this.state.cr;
        this.state.cr = this.state.cq ^ this.state.cr;
        this.state.cr = this.state.cf | this.state.cr;
        this.state.cr = this.state.au ^ this.state.cr;
        // M is updated a second time, by the cr chain; cr is then reused for the ay update.
        this.state.M  = this.state.cr ^ this.state.M;
        this.state.cr = this.state.cf | this.state.bn;
        this.state.cr = this.state.bx ^ this.state.cr;
        this.state.cr = this.state.P  | this.state.cr;
        this.state.cs = this.state.bn & ~this.state.cs;
        this.state.cs = this.state.ai ^ this.state.cs;
        this.state.ai = this.state.l  | this.state.bn;
        this.state.ai = this.state.cf | this.state.ai;
        this.state.ai = this.state.aQ ^ this.state.ai;
        this.state.cr = this.state.ai ^ this.state.cr;
        this.state.cr = this.state.bi & ~this.state.cr;
        this.state.cr = this.state.cD ^ this.state.cr;
        // ay changes here, after its entry value gated the M-derived terms above. The G/ay/cd
        // masks below read the new value.
        this.state.ay = this.state.cr ^ this.state.ay;
        this.state.cr = this.state.G  | this.state.ay;
        this.state.cD = this.state.cd | this.state.cr;
        this.state.cr = this.state.cd | this.state.cr;
        this.state.cr = this.state.ay ^ this.state.cr;
        // ai = ay ^ G, cq = G & ~ay and cv = ay & ~G split each bit by ay and G. aT = cq ^ (cd |
        // (G & ~cq)) uses G & ~cq, which equals G & ay.
        this.state.ai = this.state.ay ^ this.state.G;
        this.state.aQ = this.state.cd | this.state.ai;
        this.state.bx = this.state.ai & ~this.state.cd;
        this.state.au = this.state.ai ^ this.state.cd;
        this.state.cq = this.state.G  & ~this.state.ay;
        this.state.aT = this.state.G  & ~this.state.cq;
        this.state.aT = this.state.cd | this.state.aT;
        this.state.aT = this.state.cq ^ this.state.aT;
        this.state.cB = this.state.cq ^ this.state.cB;
        this.state.bx = this.state.cq ^ this.state.bx;
        this.state.g  = this.state.ay & this.state.G;
        this.state.g  = this.state.g  ^ this.state.cd;
        this.state.cv = this.state.ay & ~this.state.G;
        this.state.ae = this.state.G  | this.state.cv;
        this.state.aQ = this.state.ae ^ this.state.aQ;
        this.state.ae = this.state.ae & ~this.state.cd;
        this.state.ae = this.state.ay ^ this.state.ae;
        this.state.cc = this.state.cd | this.state.cv;
        this.state.cc = this.state.ai ^ this.state.cc;
        this.state.ai = this.state.cv & ~this.state.cd;
        this.state.ag = this.state.cv ^ this.state.ag;
        this.state.cp = this.state.bn & ~this.state.cp;
        this.state.cp = this.state.bY ^ this.state.cp;
        this.state.cp = this.state.bz & ~this.state.cp;
        this.state.cp = this.state.cs ^ this.state.cp;
        this.state.bp = this.state.cp ^ this.state.bp;
        // y changes here. From this point, y splits the ay/G/cd masks, and aI gates the results.
        this.state.y  = this.state.bp ^ this.state.y;

        this.state.cr = this.state.cr & ~this.state.y;
        this.state.cr = this.state.au ^ this.state.cr;
        this.state.bp = this.state.bB & this.state.y;
        this.state.bp = this.state.aF ^ this.state.bp;
        this.state.bp = this.state.aI & ~this.state.bp;
        this.state.ae = this.state.y  | this.state.ae;
        this.state.aD = this.state.y  & ~this.state.aD;
        this.state.aD = this.state.aQ ^ this.state.aD;
        this.state.bB = this.state.bB & this.state.y;
        this.state.bB = this.state.cD ^ this.state.bB;
        this.state.bp = this.state.bB ^ this.state.bp;
        this.state.bB = this.state.cq & ~this.state.y;
        this.state.bB = this.state.cq ^ this.state.bB;
        this.state.bB = this.state.aI & ~this.state.bB;
        this.state.bB = this.state.aD ^ this.state.bB;
        this.state.cc = this.state.y  & ~this.state.cc;
        this.state.cc = this.state.au ^ this.state.cc;
        this.state.aF = this.state.y  & ~this.state.aF;
        this.state.aF = this.state.bx ^ this.state.aF;
        this.state.aF = this.state.aI & ~this.state.aF;
        this.state.aF = this.state.ae ^ this.state.aF;
        this.state.cq = this.state.y  & ~this.state.cq;
        this.state.cq = this.state.ay ^ this.state.cq;
        this.state.cq = this.state.aI & ~this.state.cq;
        this.state.cq = this.state.cr ^ this.state.cq;
        // aT is XORed with y in place and then feeds cr through the aI-gated term.
        this.state.aT = this.state.aT ^ this.state.y;
        this.state.cr = this.state.y  & ~this.state.g;
        this.state.cr = this.state.ay ^ this.state.cr;
        this.state.cr = this.state.cr & this.state.aI;
        this.state.cr = this.state.aT ^ this.state.cr;
        this.state.g  = this.state.y  | this.state.g;
        this.state.g  = this.state.au ^ this.state.g;
        this.state.g  = this.state.aI & ~this.state.g;
        this.state.au = this.state.G  | this.state.y;
        this.state.ag = this.state.ag & this.state.y;
        this.state.ag = this.state.cB ^ this.state.ag;
        this.state.ag = this.state.aI & ~this.state.ag;
        this.state.ag = this.state.cc ^ this.state.ag;
        this.state.cc = this.state.y  & ~this.state.G;
        this.state.ai = this.state.ai & this.state.y;
        this.state.ai = this.state.G  ^ this.state.ai;
        this.state.g  = this.state.ai ^ this.state.g;
        this.state.ai = this.state.y  & ~this.state.G;

        // This chain masks ct and am with bn, joins them with cm from above, and ends by XORing S
        // into aP.
        this.state.ct = this.state.bn & this.state.ct;
        this.state.ct = this.state.bG ^ this.state.ct;
        this.state.aP = this.state.ct ^ this.state.aP;
        this.state.aP = this.state.aP & ~this.state.cf;
        this.state.am = this.state.bn & ~this.state.am;
        this.state.am = this.state.cl ^ this.state.am;
        this.state.cm = this.state.am ^ this.state.cm;
        this.state.aP = this.state.cm ^ this.state.aP;
        this.state.aP = this.state.aP ^ this.state.S;
        // bs is masked by S before S is reused as scratch. bs, bk, at and aR then fold into bl.
        this.state.bs = this.state.S  & ~this.state.bs;
        this.state.bs = this.state.aY ^ this.state.bs;
        this.state.bk = this.state.bs ^ this.state.bk;
        this.state.at = this.state.bk ^ this.state.at;
        this.state.aR = this.state.at ^ this.state.aR;
        this.state.bl = this.state.aR ^ this.state.bl;
        // bl changes just above. The masks below combine j and bl with bE, al and aL; for example,
        // aR = j & ~bl and at = bE & aR give at=1 only where j=1, bl=0 and bE=1.
        this.state.aR = this.state.j  & ~this.state.bl;
        this.state.at = this.state.bE & this.state.aR;
        this.state.bk = this.state.bl & this.state.j;
        this.state.aY = this.state.bE & this.state.bk;
        this.state.aY = this.state.aR ^ this.state.aY;
        this.state.aY = this.state.al | this.state.aY;
        this.state.aR = this.state.j  | this.state.bl;
        this.state.aR = this.state.bE & ~this.state.aR;
        this.state.aR = this.state.aR & this.state.al;
        this.state.aR = this.state.aW ^ this.state.aR;
        this.state.aW = this.state.bl & ~this.state.j;
        // S is reused as scratch holding bE & aW, after its updated value was read by the aP and
        // bs steps.
        this.state.S  = this.state.bE & this.state.aW;
        this.state.S  = this.state.aW ^ this.state.S;
        this.state.S  = this.state.S  & this.state.al;
        this.state.at = this.state.aW ^ this.state.at;
        this.state.cm = this.state.al | this.state.at;
        this.state.at = this.state.at & this.state.al;
        this.state.aW = this.state.j  | this.state.aW;
        this.state.am = this.state.bE & this.state.aW;
        this.state.am = this.state.bk ^ this.state.am;
        this.state.at = this.state.am ^ this.state.at;
        this.state.aW = this.state.aW ^ this.state.bE;
        this.state.aW = this.state.al & this.state.aW;
        this.state.aW = this.state.bM ^ this.state.aW;
        this.state.aW = this.state.aL & ~this.state.aW;
        this.state.bM = this.state.bl & ~this.state.al;
        this.state.bM = this.state.bS ^ this.state.bM;
        this.state.bM = this.state.aL & ~this.state.bM;
        this.state.bM = this.state.at ^ this.state.bM;
        this.state.bM = this.state.bM & ~this.state.bi;
        this.state.at = this.state.bl ^ this.state.j;
        this.state.bO = this.state.at ^ this.state.bO;
        this.state.bO = this.state.aL & this.state.bO;
        this.state.bO = this.state.aR ^ this.state.bO;
        this.state.aR = this.state.bE & ~this.state.at;
        this.state.aR = this.state.j  ^ this.state.aR;
        this.state.bS = this.state.al | this.state.aR;
        this.state.aR = this.state.al | this.state.aR;
        this.state.am = this.state.bE & ~this.state.at;
        this.state.am = this.state.bl ^ this.state.am;
        this.state.aR = this.state.am ^ this.state.aR;
        this.state.aR = this.state.aL & ~this.state.aR;
        this.state.aR = this.state.cm ^ this.state.aR;
        this.state.aR = this.state.aR & ~this.state.bi;
        this.state.cm = this.state.bE & ~this.state.at;
        this.state.cm = this.state.al | this.state.cm;
        this.state.bk = this.state.bE & ~this.state.bl;
        this.state.bk = this.state.at ^ this.state.bk;
        this.state.bk = this.state.bk ^ this.state.al;
        this.state.bI = this.state.bl ^ this.state.bI;
        this.state.aY = this.state.bI ^ this.state.aY;
        this.state.t  = this.state.aY ^ this.state.t;
        this.state.aR = this.state.t  ^ this.state.aR;
        // E changes here. r, which holds w ^ (o & cF) from the o masks, is masked with ~E right
        // after.
        this.state.E  = this.state.aR ^ this.state.E;
        this.state.r  = this.state.r  & ~this.state.E;

        this.state.aR = this.state.aL & this.state.bI;
        this.state.aR = this.state.bk ^ this.state.aR;
        this.state.bM = this.state.aR ^ this.state.bM;
        // O changes here, after its entry value gated the cG and bq chains at the start of apply.
        // The masks below split each bit by O, y and G.
        this.state.O  = this.state.bM ^ this.state.O;
        // bk = O & ~y, and t and aY both become bk & ~G. aY then takes ae ^ aY once ae = y & ~O
        // exists.
        this.state.bM = this.state.O  ^ this.state.y;
        this.state.aR = this.state.G  | this.state.O;
        this.state.aR = this.state.bM ^ this.state.aR;
        this.state.bk = this.state.O  & ~this.state.y;
        this.state.t  = this.state.bk & ~this.state.G;
        this.state.aY = this.state.bk & ~this.state.G;
        this.state.cl = this.state.y  | this.state.bk;
        this.state.ct = this.state.cl & ~this.state.G;
        this.state.bG = this.state.cl & ~this.state.G;
        this.state.bG = this.state.y  ^ this.state.bG;
        this.state.ai = this.state.bk ^ this.state.ai;
        this.state.cB = this.state.bk & ~this.state.G;
        this.state.cB = this.state.y  ^ this.state.cB;
        // aT = O | y is used once, to update au, before aT is rewritten as O & ~G.
        this.state.aT = this.state.O  | this.state.y;
        this.state.au = this.state.aT ^ this.state.au;
        this.state.aT = this.state.O  & ~this.state.G;
        this.state.ae = this.state.y  & ~this.state.O;
        this.state.aY = this.state.ae ^ this.state.aY;
        this.state.bx = this.state.y  & ~this.state.ae;
        this.state.ct = this.state.bx ^ this.state.ct;
        this.state.aD = this.state.G  | this.state.bx;
        this.state.aD = this.state.ae ^ this.state.aD;
        this.state.cD = this.state.ae & ~this.state.G;
        this.state.cD = this.state.cl ^ this.state.cD;
        this.state.cl = this.state.ae ^ this.state.G;
        this.state.aQ = this.state.O  & ~this.state.G;
        // aQ = O ^ (O & ~G) equals O & G; for O=1, G=0 it is 0.
        this.state.aQ = this.state.O  ^ this.state.aQ;
        this.state.cp = this.state.O  & this.state.y;
        this.state.cp = this.state.cp & ~this.state.G;
        this.state.cp = this.state.bx ^ this.state.cp;

        this.state.bS = this.state.bI ^ this.state.bS;
        this.state.bS = this.state.aL & this.state.bS;
        this.state.cm = this.state.bI ^ this.state.cm;
        this.state.bS = this.state.cm ^ this.state.bS;
        this.state.bS = this.state.bS | this.state.bi;
        this.state.bS = this.state.bO ^ this.state.bS;
        // m changes only here, by the bS chain.
        this.state.m  = this.state.bS ^ this.state.m;

        this.state.bS = this.state.bE & this.state.bl;
        this.state.bS = this.state.at ^ this.state.bS;
        this.state.at = this.state.al & this.state.bS;
        this.state.at = this.state.bI ^ this.state.at;
        this.state.aW = this.state.at ^ this.state.aW;
        this.state.bS = this.state.al & ~this.state.bS;
        this.state.bS = this.state.am ^ this.state.bS;
        this.state.bS = this.state.aL & this.state.bS;
        this.state.bS = this.state.S ^ this.state.bS;
        this.state.bS = this.state.bi | this.state.bS;
        this.state.bS = this.state.aW ^ this.state.bS;
        // A changes here. The masks below combine A with e, Y and the Y/e masks, gate most results
        // with Q and bu, and finish by updating aw.
        this.state.A  = this.state.bS ^ this.state.A;

        // bS = e ^ (A & e) equals e & ~A, so bS becomes Q & ~(e & ~A). For e=1, A=0, Q=1 it is 0.
        this.state.bS = this.state.A  & this.state.e;
        this.state.bS = this.state.e  ^ this.state.bS;
        this.state.bS = this.state.Q  & ~this.state.bS;
        this.state.aW = this.state.A  & this.state.cy;
        this.state.aW = this.state.e  ^ this.state.aW;
        this.state.S  = this.state.Q  & ~this.state.aW;
        this.state.aW = this.state.Q  & ~this.state.aW;
        // am = Q & ~(e ^ A) is later XORed with cs and masked with ~bu.
        this.state.am = this.state.e  ^ this.state.A;
        this.state.am = this.state.Q  & ~this.state.am;
        this.state.at = this.state.A  & this.state.bJ;
        this.state.at = this.state.bJ ^ this.state.at;
        this.state.bI = this.state.Q  & ~this.state.A;
        this.state.bO = this.state.A  & this.state.e;
        this.state.bO = this.state.cE ^ this.state.bO;
        this.state.bO = this.state.Q  & ~this.state.bO;
        this.state.cm = this.state.A  & ~this.state.cy;
        this.state.cm = this.state.cz ^ this.state.cm;
        this.state.bI = this.state.cm ^ this.state.bI;
        this.state.bS = this.state.cm ^ this.state.bS;
        this.state.bS = this.state.bS & ~this.state.bu;
        this.state.cm = this.state.A  & ~this.state.e;
        this.state.cm = this.state.cz ^ this.state.cm;
        this.state.cm = this.state.Q  & this.state.cm;
        this.state.bx = this.state.A  & this.state.cz;
        this.state.bx = this.state.cz ^ this.state.bx;
        this.state.cs = this.state.A  & ~this.state.cz;
        this.state.cs = this.state.Y  ^ this.state.cs;
        this.state.am = this.state.cs ^ this.state.am;
        this.state.am = this.state.am & ~this.state.bu;
        // aq still holds e | Y from the Y/e masks, so A & ~aq is A & ~e & ~Y. It is then masked
        // with ~Q, forced to 1 where bu is set, and XORed with bI.
        this.state.aq = this.state.A  & ~this.state.aq;
        this.state.aq = this.state.aq & ~this.state.Q;
        this.state.aq = this.state.bu | this.state.aq;
        this.state.aq = this.state.bI ^ this.state.aq;
        this.state.bI = this.state.A  & this.state.Y;
        this.state.bI = this.state.cE ^ this.state.bI;
        this.state.bI = this.state.Q  & ~this.state.bI;
        this.state.cs = this.state.A  & this.state.e;
        this.state.cs = this.state.Q  & ~this.state.cs;
        this.state.cs = this.state.at ^ this.state.cs;
        this.state.cs = this.state.cs & ~this.state.bu;
        // cv = e ^ (A & ~cz), where cz is still e & ~Y. b still holds Q & ~cy from after the
        // second Q update, so the final aw is the XOR of that b, this cv, and the bu-gated aw
        // built then.
        this.state.cv = this.state.A  & ~this.state.cz;
        this.state.cv = this.state.e  ^ this.state.cv;
        this.state.b  = this.state.cv ^ this.state.b;
        this.state.aw = this.state.b  ^ this.state.aw;
        // @formatter:on
    }
}
