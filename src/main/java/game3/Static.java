/*
 * Keeps one shared list of integer class indices and, through two switches on the same numbering,
 * either runs a class's static setup routine or writes default values into that class's static
 * fields. regClass appends an index to the shared Vector, and each constructed instance passes
 * that same Vector object to its Stack superclass. For every index whose cinitclones case makes a
 * call, the clears case with the same number resets fields of that same class, except 109, whose
 * clears case writes nothing. Index 36 and any value outside 0 to 142 reach the default branch of
 * both switches and change nothing.
 */
package game3;

import game3.MinhTV.microedition.io.Connector;
import c.NDAK.KeepConnection;
import c.NDAK.NDAK;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.KeyedTable;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import lib.Display;
import lib.MIDlet;
import lib.Stack;

/**
 * Final, so no subclass can add or override cases. Apart from staticvector, which is static, no
 * field declared below has an initializer. Each new instance therefore starts with every field at
 * its type's default (0, 0L, false or null) until some code assigns it.
 */
public final class Static extends Stack {
    /**
     * The single registry shared by the whole class, created once during class initialization.
     * regClass appends to it and the constructor passes it to Stack. It is never reassigned in
     * this file, so every instance and every registration refer to the same object. It is declared
     * with the raw Vector type but built with the diamond, so it accepts any element type; only
     * Integer values are added here.
     */
    private static Vector staticvector = new Vector<>();
    private Button a;
    private Button A;
    private Button b;
    private Button B;
    private Button c_3;
    private EntityList C;
    private Animation d;
    private Animation D;
    private int e;
    private int E;
    private int f;
    private int F;
    private GameImage g;
    private GameImage G;
    private GameImage h_2;
    private Animation H;
    private Animation i_2;
    private Animation I;
    private Animation j_2;
    private byte J;
    private byte k_2;
    private byte K;
    private byte l_2;
    private boolean L;
    private InventoryPanel m;
    private GameImage[] M;
    private EntityList n_2;
    private EntityList N;
    private EntityList o_2;
    private EntityList O;
    private EntityList p;
    private int P;
    private int q_2;
    private int Q;
    private int r;
    private int R;
    private int s_2;
    private int S;
    private long t_2;
    private int T;
    private int u_2;
    private int U;
    private int[] v_2;
    private boolean V;
    private int w;
    private int W;
    private Fonts x_2;
    private Fonts X;
    private int y;
    private byte Y;
    private byte z;
    private boolean Z;
    private EntityList aa;
    private Object[] aA;
    private KeyedTable ab;
    private KeyedTable aB;
    private KeyedTable ac_2;
    private GameImage aC;
    private Object ad;
    private Object aD;
    private int ae_2;
    private int[][] aE;
    private int af;
    private int aF;
    private int ag;
    private boolean aG;
    private Game ah_2;
    private boolean[] aH;
    private boolean[] ai_2;
    private boolean[] aI;
    private boolean aj;
    private boolean aJ;
    private boolean ak_2;
    private boolean aK;
    private boolean al;
    private boolean aL;
    private boolean am;
    private boolean aM;
    private boolean an;
    private int aN;
    private int ao;
    private int aO;
    private int ap_2;
    private long aP;
    private long aq_2;
    private int aQ;
    private int ar_2;
    private int aR;
    private int as_2;
    private int aS;
    private int at_2;
    private int aT;
    private EntityList au_2;
    private byte aU;
    private byte av_2;
    private byte aV;
    private byte aw;
    private Object aW;
    private Object ax_2;
    private Object aX;
    private World ay_2;
    private Audio aY;
    private PacketHandler az;
    private Object AZ;
    private Object Aa;
    private Object AA;
    private Object Ab;
    private Object AB;
    private LevelController Ac;
    private Object AC;
    private Object Ad;
    private BattleMenu AD;
    private Object Ae;
    private Object AE;
    private Object Af;
    private Object AF;
    private Object Ag;
    private Object AG;
    private Object Ah;
    private Object AH;
    private Object Ai;
    private Object AI;
    private Object Aj;
    private EntityList AJ;
    private boolean Ak;
    private String AK;
    private boolean Al;
    private GameImage[] AL;
    private GameImage[] Am;
    private GameImage[] AM;
    private GameImage[] An;
    private GameImage AN;
    private GameImage Ao;
    private GameImage AO;
    private GameImage Ap;
    private GameImage AP;
    private int[][] Aq;
    private int[][] AQ;
    private int[][] Ar;
    private int[][] AR;
    private int[][] As;
    private int[][] AS;
    private int[][] At;
    private int[] AT;
    private int Au;
    private int AU;
    private int Av;
    private int AV;
    private int Aw;
    private int AW;
    private int Ax;
    private int AX;
    private int Ay;
    private int AY;
    private int Az;
    private int bZ;
    private int ba;
    private int bA;
    private int bb_2;
    private int bB;
    private int bc_2;
    private int bC;
    private int bd;
    private boolean bD;
    private byte be_2;
    private byte bE;
    private byte bf_2;
    private boolean bF;
    private EntityList bg;
    private EntityList bG;
    private EntityList bh;
    private int bH;
    private int bi_2;
    private int bI;
    private Object bj;
    private Object bJ;
    private int bk;
    private int bK;
    private int bl_2;
    private int bL;
    private int bm;
    private int bM;
    private boolean bn_2;
    private boolean bN;
    private boolean bo;
    private int[] bO;
    private int[] bp_2;
    private int bP;
    private int bq;
    private int bQ;
    private int br;
    private int bR;
    private boolean bs_2;
    private int bS;
    private int bt;
    private EntityList bT;
    private int bu_2;
    private int bU;
    private int bv_2;
    private int bV;
    private Message bw_2;
    private Object bW;
    private Object bx;
    private Object bX;
    private int by_2;
    private int bY;
    private int bz;
    private int BZ;
    private int Ba;
    private int BA;
    private int Bb;
    private int BB;
    private int Bc;
    private int BC;
    private boolean Bd;
    private boolean BD;
    private int Be;
    private int BE;
    private int Bf;
    private int BF;
    private int Bg;
    private int BG;
    private int Bh;
    private int BH;
    private String Bi;
    private int BI;
    private int Bj;
    private int BJ;
    private int Bk;
    private Item BK;
    private boolean Bl;
    private int BL;
    private int Bm;
    private boolean BM;
    private EntityList Bn;
    private EntityList BN;
    private boolean Bo;
    private PartyDialog BO;
    private Object Bp;
    private boolean BP;
    private short Bq;
    private short BQ;
    private short Br;
    private short BR;
    private short Bs;
    private short BS;
    private short Bt;
    private short BT;
    private short Bu;
    private short BU;
    private EntityList Bv;
    private byte BV;
    private short Bw;
    private boolean BW;
    private int Bx;
    private boolean BX;
    private Button By;
    private int BY;
    private int Bz;
    private short[][] cZ;
    private short[][] ca;
    private EntityList cA;
    private KeyedTable cb_2;
    private Object cB;
    private KeyedTable cc_2;
    private KeyedTable cC;
    private KeyedTable cd_2;
    private KeyedTable cD;
    private KeyedTable ce_2;
    private KeyedTable cE;
    private KeyedTable cf;
    private KeyedTable cF;
    private KeyedTable cg_2;
    private KeyedTable cG;
    private KeyedTable ch;
    private KeyedTable cH;
    private KeyedTable ci;
    private KeyedTable cI;
    private KeyedTable cj_2;
    private KeyedTable cJ;
    private Button ck;
    private Button cK;
    private Button cl_2;
    private Button cL;
    private Button cm_2;
    private Button cM;
    private Button cn;
    private Button cN;
    private byte co_2;
    private boolean cO;
    private short cp_2;
    private short cP;
    private short cq_2;
    private byte[] cQ;
    private short cr_2;
    private GameImage[] cR;
    private short cs_2;
    private short cS;
    private byte ct_2;
    private Item[] cT;
    private Object[] cu_2;
    private short[] cU;
    private short[] cv_2;
    private ListPanel cV;
    private int cw;
    private Object cW;
    private int[][] cx_2;
    private int[][] cX;
    private int[][] cy;
    private int[][] cY;
    private int[][] cz_2;
    private int[][] CZ;
    private int[][] Ca;
    private int[][] CA;
    private int[][] Cb;
    private int[][] CB;
    private int[][] Cc;
    private int[][] CC;
    private int[][] Cd;
    private int[][] CD;
    private Object Ce;
    private Object CE;
    private boolean Cf;
    private EntityList CF;
    private int Cg;
    private boolean CG;
    private boolean Ch;
    private byte CH;
    private String[] Ci;
    private Animation CI;
    private Animation Cj;
    private Animation CJ;
    private Animation Ck;
    private Animation CK;
    private Animation Cl;
    private Animation CL;
    private int[][] Cm;
    private String CM;
    private Fonts Cn;
    private Fonts CN;
    private Fonts Co;
    private Fonts CO;
    private Fonts Cp;
    private Fonts CP;
    private Fonts Cq;
    private Fonts CQ;
    private Fonts Cr;
    private Fonts CR;
    private Fonts Cs;
    private Fonts CS;
    private Fonts Ct;
    private Fonts CT;
    private Fonts Cu;
    private Fonts CU;
    private Fonts Cv;
    private float CV;
    private float Cw;
    private boolean CW;
    private boolean Cx;
    private Game CX;
    private GameMidlet Cy;
    private boolean CY;
    private boolean Cz;
    private byte dZ;
    private byte da_2;
    private int dA;
    private int[] db_2;
    private String[] dB;
    private String[] dc_2;
    private String[] dC;
    private int dd_2;
    private boolean dD;
    private int de;
    private int dE;
    private int df_2;
    private boolean dF;
    private String dg;
    private int[][] dG;
    private int dh_2;
    private Message dH;
    private ItemListPanel di;
    private int[][] dI;
    private GameImage[] dj_2;
    private String dJ;
    private Object dk;
    private Button dK;
    private GameImage dl;
    private GameImage dL;
    private GameImage dm;
    private GameImage dM;
    private GameImage dn;
    private GameImage dN;
    private GameImage do__2;
    private GameImage dO;
    private GameImage dp;
    private GameImage dP;
    private GameImage dq_2;
    private GameImage dQ;
    private GameImage dr;
    private GameImage dR;
    private GameImage ds;
    private GameImage dS;
    private GameImage dt;
    private GameImage dT;
    private GameImage du;
    private GameImage dU;
    private GameImage dv;
    private GameImage dV;
    private GameImage dw_2;
    private GameImage dW;
    private GameImage dx;
    private GameImage dX;
    private GameImage dy_2;
    private GameImage dY;
    private GameImage dz_2;
    private GameImage DZ;
    private GameImage Da;
    private GameImage DA;
    private GameImage Db;
    private GameImage DB;
    private GameImage Dc;
    private GameImage DC;
    private GameImage Dd;
    private GameImage DD;
    private GameImage[] De;
    private GameImage[] DE;
    private GameImage[] Df;
    private GameImage[] DF;
    private GameImage[] Dg;
    private Animation DG;
    private Animation Dh;
    private Animation DH;
    private Animation Di;
    private Animation DI;
    private Animation Dj;
    private Animation DJ;
    private Animation Dk;
    private Animation DK;
    private Animation Dl;
    private Animation DL;
    private Animation Dm;
    private Animation DM;
    private Animation Dn;
    private Animation DN;
    private Animation Do;
    private Animation DO;
    private Animation Dp;
    private Animation DP;
    private Animation Dq;
    private Animation DQ;
    private Animation Dr;
    private Animation DR;
    private Animation Ds;
    private Animation DS;
    private Animation Dt;
    private Animation DT;
    private Animation Du;
    private Animation DU;
    private Animation Dv;
    private Animation DV;
    private Animation Dw;
    private Animation DW;
    private Animation Dx;
    private int[][] DX;
    private int[][] Dy;
    private int[] DY;
    private int[] Dz;
    private int[] eZ;
    private int ea;
    private int eA;
    private Button eb;
    private Object eB;
    private boolean ec_2;
    private String eC;
    private String ed_2;
    private String eD;
    private String ee;
    private String eE;
    private String ef;
    private String eF;
    private String eg_2;
    private String eG;
    private String eh;
    private String eH;
    private String ei_2;
    private String eI;
    private String ej;
    private String eJ;
    private String ek;
    private String eK;
    private String el_2;
    private String eL;
    private String em_2;
    private String eM;
    private String en_2;
    private String eN;
    private String eo;
    private String eO;
    private String ep_2;
    private String eP;
    private String eq_2;
    private String eQ;
    private String er_2;
    private String eR;
    private String es_2;
    private String eS;
    private String et;
    private String eT;
    private String eu_2;
    private String eU;
    private String ev;
    private String eV;
    private String ew;
    private String eW;
    private String ex_2;
    private String eX;
    private String ey;
    private String eY;
    private String ez_2;
    private String EZ;
    private String Ea;
    private String EA;
    private String Eb;
    private String EB;
    private String Ec;
    private String EC;
    private String Ed;
    private String ED;
    private String Ee;
    private String EE;
    private String Ef;
    private String EF;
    private String Eg;
    private String EG;
    private String Eh;
    private String EH;
    private String Ei;
    private String EI;
    private String Ej;
    private String EJ;
    private String Ek;
    private String EK;
    private String El;
    private String EL;
    private String Em;
    private String EM;
    private String En;
    private String EN;
    private String Eo;
    private String EO;
    private String Ep;
    private String EP;
    private String Eq;
    private String EQ;
    private String Er;
    private String ER;
    private String Es;
    private String ES;
    private String Et;
    private String ET;
    private String Eu;
    private String EU;
    private String Ev;
    private String EV;
    private String Ew;
    private String EW;
    private String Ex;
    private String EX;
    private String Ey;
    private String EY;
    private String Ez;
    private String fZ;
    private String fa;
    private String fA;
    private String fb_2;
    private String fB;
    private String fc;
    private String fC;
    private String fd;
    private String fD;
    private String fe;
    private String fE;
    private String ff;
    private String fF;
    private String fg;
    private String fG;
    private String fh;
    private String fH;
    private String fi;
    private String fI;
    private String fj;
    private String fJ;
    private String fk;
    private String fK;
    private String fl;
    private String fL;
    private String fm;
    private String fM;
    private String fn;
    private String fN;
    private String fo;
    private String fO;
    private String fp;
    private String fP;
    private String fq;
    private String fQ;
    private String fr;
    private String fR;
    private String fs;
    private String fS;
    private String ft;
    private String fT;
    private String fu;
    private String fU;
    private String fv;
    private String fV;
    private String fw;
    private String fW;
    private String fx;
    private String fX;
    private String fy;
    private String fY;
    private String fz;
    private String FZ;
    private String Fa;
    private String FA;
    private String Fb;
    private String FB;
    private String Fc;
    private String FC;
    private String Fd;
    private String FD;
    private String Fe;
    private String FE;
    private String Ff;
    private String FF;
    private String Fg;
    private String FG;
    private String Fh;
    private String FH;
    private String Fi;
    private String FI;
    private String Fj;
    private String FJ;
    private String Fk;
    private String FK;
    private String Fl;
    private String FL;
    private String Fm;
    private String FM;
    private String Fn;
    private String FN;
    private String Fo;
    private String FO;
    private String Fp;
    private String FP;
    private String Fq;
    private String FQ;
    private String Fr;
    private String FR;
    private String Fs;
    private String FS;
    private String Ft;
    private String FT;
    private String Fu;
    private String FU;
    private String Fv;
    private String FV;
    private String Fw;
    private String FW;
    private String Fx;
    private String FX;
    private String Fy;
    private String FY;
    private String Fz;
    private String gZ;
    private String ga;
    private String gA;
    private String gb;
    private String gB;
    private String gc;
    private String gC;
    private String gd;
    private String gD;
    private String ge;
    private String gE;
    private String gf;
    private String gF;
    private String gg;
    private String gG;
    private String gh;
    private String gH;
    private String gi;
    private String gI;
    private String gj;
    private String gJ;
    private String gk;
    private String gK;
    private String gl;
    private String gL;
    private String gm;
    private String gM;
    private String gn;
    private String gN;
    private String go;
    private String gO;
    private String gp;
    private String gP;
    private String gq;
    private String gQ;
    private String gr;
    private String gR;
    private String gs;
    private String gS;
    private String gt;
    private String gT;
    private String gu;
    private String gU;
    private String gv;
    private String gV;
    private String gw;
    private String gW;
    private String gx;
    private String gX;
    private String gy;
    private String gY;
    private String gz;
    private String GZ;
    private String Ga;
    private String GA;
    private String Gb;
    private String GB;
    private String Gc;
    private String GC;
    private String Gd;
    private String GD;
    private String Ge;
    private String GE;
    private String Gf;
    private String GF;
    private String Gg;
    private String GG;
    private String Gh;
    private String GH;
    private String Gi;
    private String GI;
    private String Gj;
    private String GJ;
    private String Gk;
    private String GK;
    private String Gl;
    private String GL;
    private String Gm;
    private String GM;
    private String Gn;
    private String GN;
    private String Go;
    private String GO;
    private String Gp;
    private String GP;
    private String Gq;
    private String GQ;
    private String Gr;
    private String GR;
    private String Gs;
    private String GS;
    private String Gt;
    private String GT;
    private String Gu;
    private String GU;
    private String Gv;
    private String GV;
    private String Gw;
    private String GW;
    private String Gx;
    private String GX;
    private String Gy;
    private String GY;
    private String Gz;
    private String hZ;
    private String ha;
    private String hA;
    private String hb;
    private String hB;
    private String hc;
    private String hC;
    private String hd;
    private String hD;
    private String he;
    private String hE;
    private String hf;
    private String hF;
    private String hg;
    private String hG;
    private String hh;
    private String hH;
    private String hi;
    private String hI;
    private String hj;
    private String hJ;
    private String hk;
    private String hK;
    private String hl;
    private String hL;
    private String hm;
    private String hM;
    private String hn;
    private String hN;
    private String ho;
    private String hO;
    private String hp;
    private String hP;
    private String hq;
    private String hQ;
    private String hr;
    private String hR;
    private String hs;
    private String hS;
    private String ht;
    private String hT;
    private String hu;
    private String hU;
    private String hv;
    private String hV;
    private String hw;
    private String hW;
    private String hx;
    private String hX;
    private String hy;
    private String hY;
    private String hz;
    private String HZ;
    private String Ha;
    private String[] HA;
    private String[] Hb;
    private String[] HB;
    private String[] Hc;
    private String[] HC;
    private String[] Hd;
    private String[] HD;
    private String[] He;
    private String[] HE;
    private String[] Hf;
    private String[] HF;
    private String[] Hg;
    private String[] HG;
    private String[] Hh;
    private String[] HH;
    private String[] Hi;
    private String[] HI;
    private String[] Hj;
    private String[] HJ;
    private String[] Hk;
    private String[] HK;
    private String[] Hl;
    private String[][] HL;
    private int Hm;
    private int HM;
    private Object Hn;
    private boolean HN;
    private Button Ho;
    private int HO;
    private EntityList Hp;
    private EntityList HP;
    private boolean Hq;
    private boolean HQ;
    private short Hr;
    private String HR;
    private byte[] Hs;
    private boolean HS;
    private boolean Ht;
    private byte HT;
    private byte Hu;
    private byte HU;
    private byte Hv;
    private byte HV;
    private byte Hw;
    private int HW;
    private int Hx;
    private int HX;
    private EntityList Hy;
    private EntityList HY;
    private EntityList Hz;
    private short[] iZ;
    private short[] ia;
    private byte[] iA;
    private byte[] ib;
    private TargetSelector[][] iB;
    private KeyedTable ic;
    private ArrayFactory[] iC;
    private short[] id;
    private EntityList iD;
    private EntityList ie;
    private EntityList iE;
    private byte if_;
    private byte iF;
    private String ig;
    private boolean iG;
    private boolean ih;
    private short iH;
    private short ii;
    private EntityInfo iI;
    private int ij;
    private int iJ;
    private int ik;
    private int iK;
    private int il;
    private short iL;
    private short im;
    private short iM;
    private short in;
    private short iN;
    private short io;
    private EntityList iO;
    private EntityList ip;
    private EntityList iP;
    private boolean iq;
    private int iQ;
    private boolean ir;
    private int[][] iR;
    private String[] is;
    private boolean iS;
    private boolean it;
    private boolean iT;
    private int iu;
    private int iU;
    private boolean iv;
    private int iV;
    private short iw;
    private short iW;
    private short ix;
    private short iX;
    private short iy;
    private boolean iY;
    private int iz;
    private boolean IZ;
    private int Ia;
    private int IA;
    private long Ib;
    private long IB;
    private int[] Ic;
    private Object IC;
    private Item Id;
    private int[][] ID;
    private int[][] Ie;
    private int[] IE;
    private Object If;
    private Animation IF;
    private Animation Ig;
    private Object IG;
    private Object Ih;
    private EntityList IH;
    private EntityList Ii;
    private GameImage[] II;
    private short[] Ij;
    private short[] IJ;
    private int[] Ik;
    private Random IK;
    private short[] Il;
    private short[][] IL;
    private Object Im;
    private Animation[] IM;
    private GameImage In;
    private GameImage IN;
    private int[][] Io;
    private int IO;
    private int Ip;
    private int IP;
    private byte Iq;
    private byte IQ;
    private Button Ir;
    private Button IR;
    private Button Is;
    private short IS;
    private short It;
    private short IT;
    private short Iu;
    private EntityList IU;
    private short[][][] Iv;
    private Object IV;
    private Button Iw;
    private boolean IW;
    private int[][] Ix;
    private Hashtable IX;
    private ScreenManager Iy;
    private short[][] IY;
    private String[] Iz;
    private int jZ;
    private GameImage ja;
    private GameImage jA;
    private GameImage jb;
    private int[][] jB;
    private int[][][] jc;
    private int[] jC;
    private Button jd;
    private Button jD;
    private Button je;
    private Button jE;
    private Button jf;
    private Button jF;
    private Button jg;
    private Button jG;
    private Button jh;
    private Button jH;
    private Actor ji;
    private int jI;
    private int jj;
    private int jJ;
    private int jk;
    private int jK;
    private int jl;
    private int jL;
    private byte jm;
    private int jM;
    private int jn;
    private GameImage[] jN;
    private Animation jo;
    private Object jO;
    private Object jp;
    private Object jP;
    private Object jq;
    private Object jQ;
    private int jr;
    private int jR;
    private int js;
    private int jS;
    private int jt;
    private int jT;
    private boolean ju;
    private int jU;
    private int jv;
    private byte jV;
    private String jw;
    private Hero jW;
    private Actor jx;
    private Actor jX;
    private EntityList jy;
    private EntityList jY;
    private EntityList jz;
    private EntityList JZ;
    private EntityList Ja;
    private EntityList JA;
    private Shot Jb;
    private Shot JB;
    private BarDraw Jc;
    private Button JC;
    private int Jd;
    private boolean JD;
    private boolean Je;
    private int JE;
    private int Jf;
    private int JF;
    private int Jg;
    private int JG;
    private Point Jh;
    private Point JH;
    private byte Ji;
    private Actor JI;
    private boolean Jj;
    private boolean JJ;
    private EntityList Jk;
    private int JK;
    private int Jl;
    private int JL;
    private EntityList Jm;
    private boolean JM;
    private boolean Jn;
    private boolean JN;
    private boolean Jo;
    private boolean JO;
    private boolean Jp;
    private boolean JP;
    private boolean Jq;
    private boolean JQ;
    private boolean Jr;
    private boolean JR;
    private boolean Js;
    private byte JS;
    private int Jt;
    private int JT;
    private int Ju;
    private EntityList JU;
    private int Jv;
    private Button JV;
    private boolean Jw;
    private Button JW;
    private Animation Jx;
    private GameImage JX;
    private int Jy;
    private int JY;
    private byte[][] Jz;
    private Object kZ;
    private EntityList ka;
    private EntityList kA;
    private EntityList[] kb;
    private byte[] kB;
    private short[] kc;
    private short[][] kC;
    private int[] kd;
    private int kD;
    private int ke;
    private Object kE;
    private Object kf;
    private int kF;
    private int kg;
    private int kG;
    private byte kh;
    private byte kH;
    private byte ki;
    private byte kI;
    private String[] kj;
    private String[] kJ;
    private boolean kk;
    private boolean kK;
    private boolean kl;
    private boolean kL;
    private byte km;
    private byte kM;
    private short kn;
    private NetworkHandler kN;
    private KeyedTable ko;
    private int kO;
    private int kp;
    private int kP;
    private int kq;
    private boolean kQ;
    private int kr;
    private int kR;
    private int ks;
    private int kS;
    private boolean kt;
    private int kT;
    private boolean ku;
    private Vector kU;
    private MIDlet kv;
    private Display kV;

    /**
     * Each instance is built around the shared registry rather than a list of its own, so two
     * instances hand Stack the same Vector object.
     */
    public Static() {
        // The super call must be the first statement, which rules out instance fields as arguments
        // but allows a static one. staticvector is set when the class initializes, and that always
        // happens before any instance is created, so the argument is never null here.
        super(staticvector);
    }

    /**
     * Static, so indices can be registered before any instance exists. They still reach later
     * instances, because the constructor passes the same Vector object. Nothing checks the value
     * or looks for duplicates: calling regClass(14) twice stores 14 twice, and regClass(36) or
     * regClass(500) is accepted even though neither switch has a case for it.
     */
    public static void regClass(int i) {
        // Each call boxes the int into a new Integer object. addElement appends at the end, so
        // entries keep the order in which classes registered. Vector's methods are synchronized,
        // so concurrent calls from several threads do not interleave inside one append.
        staticvector.addElement(new Integer(i));
    }

    // Runs the static initializer of the class registered under the given index
    public final void cinitclones(int n) {
        // Indices 0 to 96 each stand for one class (none registers 36); a class with no copy in
        // game3 leaves its case empty. From 97 on are game3 classes that keep statics but have no
        // original index. The numbering must match the case numbers in clears, where the same
        // index resets that same class's static fields, and the index the class passes to
        // regClass.
        switch (n) {
            // Empty cases such as 0 and 1 return at once, doing nothing just as the default branch
            // does. Their clears counterparts are empty as well, so a maintainer adding a setup
            // call for one of these indices must also add that class's resets to clears under the
            // same number.
            case 0:
                return;
            case 1:
                return;
            case 2:
                // The first index that makes a call. Fighter's static fields are reset under
                // clears case 2 (ground position and image references), so the two switches name
                // the same class for this index.
                Fighter.cinitclone();
                return;
            case 3:
                // Label's four STATE_ fields are reset to zero by clears case 3. After such a
                // reset they only regain distinct values if something assigns them again, such as
                // this call.
                Label.cinitclone();
                return;
            case 4:
                // InventoryPanel's reset in clears case 4 clears both its initialized flag and its
                // instance reference, the same pair this index covers.
                InventoryPanel.cinitclone();
                return;
            case 5:
                // RunnerScene has one of the longer reset lists, in clears case 5, covering scroll
                // counters, spawn timing, a start tick and its image and item references.
                RunnerScene.cinitclone();
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                // Item's four static references (catalog, two tables and the selected item) are
                // nulled by clears case 11.
                Item.cinitclone();
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                // Game owns the largest mixed set of statics in clears case 14: timing longs,
                // input arrays and flags, layout numbers and many screen references. All are
                // written back to defaults there.
                Game.cinitclone();
                return;
            case 15:
                // BarDraw is reset in clears case 15, which zeroes its counters and positions and
                // nulls its bar, cache and cursor references.
                BarDraw.cinitclone();
                return;
            case 16:
                // UiState has three statics reset by clears case 16: two flags and one reward
                // reference.
                UiState.cinitclone();
                return;
            case 17:
                return;
            case 18:
                // PartyDialog's current dialog, member list and leader flag are cleared under the
                // same index 18.
                PartyDialog.cinitclone();
                return;
            case 19:
                return;
            case 20:
                // BattleMenu's slot references and selection counters are reset by clears case 20.
                BattleMenu.cinitclone();
                return;
            case 21:
                return;
            case 22:
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                return;
            case 26:
                return;
            case 27:
                // ImageBank's reset in clears case 27 nulls every image array field and turns
                // caching off.
                ImageBank.cinitclone();
                return;
            case 28:
                // PacketHandler's images, buffer, item references and numeric dialog and item ids
                // are reset by clears case 28.
                PacketHandler.cinitclone();
                return;
            case 29:
                // ListPanel's instance, slots, bonus rate and two item references are reset by
                // clears case 29.
                ListPanel.cinitclone();
                return;
            case 30:
                return;
            case 31:
                // Sprites' frame tables and animation cycles are nulled and avatarRows is zeroed
                // by clears case 31.
                Sprites.cinitclone();
                return;
            case 32:
                return;
            case 33:
                return;
            case 34:
                // EntityAttribute has a single static, names, which clears case 34 sets to null.
                EntityAttribute.cinitclone();
                return;
            case 35:
                return;
            case 37:
                // There is no case 36, so cinitclones(36) falls to the default branch and returns
                // having done nothing. The clears switch has the same gap.
                Enemy.cinitclone();
                return;
            case 38:
                // Fonts is in an imported package, not in game3, and is still numbered in this
                // scheme. Its font references are nulled by clears case 38.
                Fonts.cinitclone();
                return;
            case 39:
                return;
            case 40:
                // GameMidlet, also imported, has its canvas and instance references cleared under
                // the same index 40.
                GameMidlet.cinitclone();
                return;
            case 41:
                return;
            case 42:
                return;
            case 43:
                // SkillPanel's one static, selected, is nulled by clears case 43.
                SkillPanel.cinitclone();
                return;
            case 44:
                // ItemListPanel keeps a single instance reference, which clears case 44 nulls.
                ItemListPanel.cinitclone();
                return;
            case 45:
                // BigSprites' sprite table and image references are reset by clears case 45.
                BigSprites.cinitclone();
                return;
            case 46:
                return;
            case 47:
                // BaseHandler's image, sprite, icon, palette and font references are all nulled by
                // clears case 47.
                BaseHandler.cinitclone();
                return;
            case 48:
                return;
            case 49:
                return;
            case 50:
                // Strings holds the text fields reset by clears case 50. After that reset every
                // listed text and text-array field reads null until assigned again.
                Strings.cinitclone();
                return;
            case 51:
                return;
            case 52:
                return;
            case 53:
                return;
            case 54:
                return;
            case 55:
                // Hero's statics are reset by clears case 55, covering flags, counters, slot
                // numbers, id arrays, bags and two long timers.
                Hero.cinitclone();
                return;
            case 56:
                return;
            case 57:
                return;
            case 58:
                return;
            case 59:
                // The only case that calls a method not named cinitclone. Monster is set up
                // through initTables, while clears case 59 nulls Monster's three frame tables, so
                // the pairing still holds by class.
                Monster.initTables();
                return;
            case 60:
                return;
            case 61:
                return;
            case 62:
                return;
            case 63:
                return;
            case 64:
                return;
            case 65:
                return;
            case 66:
                // MathUtil's lookup tables and its random-number reference are nulled by clears
                // case 66.
                MathUtil.cinitclone();
                return;
            case 67:
                return;
            case 68:
                return;
            case 69:
                // Button keeps three int statics, its width, height and press ticks, which clears
                // case 69 zeroes.
                Button.cinitclone();
                return;
            case 70:
                return;
            case 71:
                // Monster2's spawn table is nulled by clears case 71.
                Monster2.cinitclone();
                return;
            case 72:
                return;
            case 73:
                return;
            case 74:
                // Enemy2's config table is nulled by clears case 74.
                Enemy2.cinitclone();
                return;
            case 75:
                // SpriteData's registry is nulled by clears case 75.
                SpriteData.cinitclone();
                return;
            case 76:
                // ScreenManager's instance and choices are nulled by clears case 76.
                ScreenManager.cinitclone();
                return;
            case 77:
                // Actor's spawn points, images, dialog pages and page index are reset by clears
                // case 77.
                Actor.cinitclone();
                return;
            case 78:
                return;
            case 79:
                return;
            case 80:
                return;
            case 81:
                return;
            case 82:
                // World's statics are reset by clears case 82. That reset also turns every on/off
                // setting it holds to false, including sound, vibration and chat mutes.
                World.cinitclone();
                return;
            case 83:
                return;
            case 84:
                return;
            case 85:
                return;
            case 86:
                return;
            case 87:
                return;
            case 88:
                // Audio's statics are reset by clears case 88, which nulls its layer and map
                // tables and zeroes its counters.
                Audio.cinitclone();
                return;
            case 89:
                // LevelController's three flags and three numeric ids are reset by clears case 89.
                LevelController.cinitclone();
                return;
            case 90:
                // NetworkHandler keeps only an instance reference, which clears case 90 nulls.
                NetworkHandler.cinitclone();
                return;
            case 91:
                // SaveData keeps only a game reference, which clears case 91 nulls.
                SaveData.cinitclone();
                return;
            case 92:
                // Display2, imported from another package, has its screen size and center reset to
                // zero by clears case 92.
                Display2.cinitclone();
                return;
            case 93:
                // Indices 93 to 96 cover the connection and NDAK classes from other packages, not
                // only game classes.
                Connector.cinitclone();
                // Connector is reached through an import and shares this numbering. Its only
                // reset, in clears case 93, sets count back to zero.
                return;
            case 94:
                // KeepConnection's run flag is set to false by clears case 94.
                KeepConnection.cinitclone();
                return;
            case 95:
                // NDAK keeps a static named staticvector of its own, which clears case 95 nulls.
                // This class's own staticvector is not touched by either switch.
                NDAK.cinitclone();
                return;
            case 96:
                // This is the only case that ends with break instead of return. Since break leaves
                // the switch as well, the effect is the same.
                c.NDAK.MIDlet.cinitclone();
                break;
            case 97:
                // From this case on, every index through 142 makes a call, and each matching
                // clears case resets that class's statics except 109.
                Ability.cinitclone();
                return;
            case 98:
                BasePanel.cinitclone();
                return;
            case 99:
                BaseScreen.cinitclone();
                return;
            case 100:
                CharPart.cinitclone();
                return;
            case 101:
                ChatPanel.cinitclone();
                return;
            case 102:
                ChatState.cinitclone();
                return;
            case 103:
                ClanScreen.cinitclone();
                return;
            case 104:
                CommandMenu.cinitclone();
                return;
            case 105:
                Controls.cinitclone();
                return;
            case 106:
                DataChunk.cinitclone();
                return;
            case 107:
                DialogHolder.cinitclone();
                return;
            case 108:
                DialogState.cinitclone();
                return;
            case 109:
                // Dispatch is set up here, but clears case 109 writes no fields, so a reset under
                // this index leaves Dispatch's statics as they were.
                Dispatch.cinitclone();
                return;
            case 110:
                Downloads.cinitclone();
                return;
            case 111:
                Flags.cinitclone();
                return;
            case 112:
                FormHolder.cinitclone();
                return;
            case 113:
                Hud.cinitclone();
                return;
            case 114:
                Icons.cinitclone();
                return;
            case 115:
                Icons2.cinitclone();
                return;
            case 116:
                ItemTable.cinitclone();
                return;
            case 117:
                ListHolder.cinitclone();
                return;
            case 118:
                LoginForm.cinitclone();
                return;
            case 119:
                MapConstants.cinitclone();
                return;
            case 120:
                MenuHolder.cinitclone();
                return;
            case 121:
                Message.cinitclone();
                return;
            case 122:
                MonData.cinitclone();
                return;
            case 123:
                Network.cinitclone();
                return;
            case 124:
                NetworkState.cinitclone();
                return;
            case 125:
                Panel.cinitclone();
                return;
            case 126:
                PanelHolder.cinitclone();
                return;
            case 127:
                PopupHolder.cinitclone();
                return;
            case 128:
                RoomState.cinitclone();
                return;
            case 129:
                Route.cinitclone();
                return;
            case 130:
                SceneCache.cinitclone();
                return;
            case 131:
                Settings.cinitclone();
                return;
            case 132:
                Sheet.cinitclone();
                return;
            case 133:
                ShopState.cinitclone();
                return;
            case 134:
                ShopWindow.cinitclone();
                return;
            case 135:
                SoundPlayer.cinitclone();
                return;
            case 136:
                Stance.cinitclone();
                return;
            case 137:
                Timer2.cinitclone();
                return;
            case 138:
                TradePanel.cinitclone();
                return;
            case 139:
                TradeWindow.cinitclone();
                return;
            case 140:
                UpgradeData.cinitclone();
                return;
            case 141:
                Effects.cinitclone();
                return;
            case 142:
                // The highest index handled. A new class needs a number above 142 added to both
                // switches and passed to regClass by that class.
                FloatingText.cinitclone();
                return;
            default:
                // Negative indices, 36 and anything above 142 land here and return without effect.
                // No exception is thrown, so a wrong index fails silently.
                break;
        }
    }

    // Resets the static fields of the class registered under the given index
    public final void clears(int n) {
        // Every case writes the default for each field's type: 0 for numbers, 0L for longs, false
        // for booleans and null for references. That is the state Java gives a static field before
        // any initializer runs. Nulling a reference only drops this class's hold on the object;
        // nothing is closed or released. Running clears(n) after cinitclones(n) leaves the listed
        // fields at these defaults whatever the setup call assigned.
        switch (n) {
            // Empty cases do nothing, matching the empty cinitclones case with the same number. A
            // class later given a setup call for such an index needs its resets added here too.
            case 0:
                return;
            case 1:
                return;
            case 2:
                // groundY is the only numeric field here and returns to 0. The other seven fields
                // all receive null, so any later read of them before reassignment yields null, and
                // calling a method on them throws NullPointerException.
                Fighter.groundY = 0;
                Fighter.frontImage = null;
                Fighter.backImage = null;
                Fighter.shadowImage = null;
                Fighter.effectSprites = null;
                Fighter.bulletSprites = null;
                Fighter.iconSprites = null;
                Fighter.hitSprites = null;
                return;
            case 3:
                // These four are assignable, not final, and all become 0 here. Until they are set
                // again, STATE_NONE, STATE_IDLE, STATE_ACTIVE and STATE_DONE compare equal, so a
                // test like state == Label.STATE_ACTIVE also matches a state that was meant to be
                // NONE.
                Label.STATE_NONE = 0;
                Label.STATE_IDLE = 0;
                Label.STATE_ACTIVE = 0;
                Label.STATE_DONE = 0;
                return;
            case 4:
                // The flag and the reference are reset together, so after this case neither one
                // reports that a panel exists while the other says it does not.
                InventoryPanel.initialized = false;
                InventoryPanel.instance = null;
                return;
            case 5:
                // Scene references, scroll and spawn counters, and the long startTick (as 0L) are
                // all reset, so the scene's timing and positions start again from zero.
                RunnerScene.images = null;
                RunnerScene.backItems = null;
                RunnerScene.hoverItems = null;
                RunnerScene.enemies = null;
                RunnerScene.coins = null;
                RunnerScene.bonuses = null;
                RunnerScene.reservedValue = 0;
                RunnerScene.groundY = 0;
                RunnerScene.scrollX = 0;
                RunnerScene.scrollBob = 0;
                RunnerScene.distanceGoal = 0;
                RunnerScene.pauseFrames = 0;
                RunnerScene.cooldown = 0;
                RunnerScene.startTick = 0L;
                RunnerScene.spawnBaseY = 0;
                RunnerScene.spawnLaneHeight = 0;
                RunnerScene.scrollStep = 0;
                RunnerScene.animFrames = null;
                // bonusMode is the only boolean in this class's reset and goes back to false with
                // the counters around it.
                RunnerScene.bonusMode = false;
                RunnerScene.groundLine = 0;
                RunnerScene.spawnCooldown = 0;
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                // All four statics are references: two tables, the catalog and the currently
                // selected item. After this case no item stays selected.
                Item.catalog = null;
                Item.consumableTable = null;
                Item.potionTable = null;
                Item.selected = null;
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                // time and timeOffset are longs, hence 0L; tick is an int. For example, after
                // clears(14), Game.time reads 0L and Game.tick reads 0 until code assigns them
                // again.
                Game.time = 0L;
                Game.tick = 0;
                Game.timeOffset = 0L;
                // The three key-state references go to null, not to empty arrays, so code reading
                // them before setup must expect null.
                Game.keyDown = null;
                Game.keyHeld = null;
                Game.keypad = null;
                Game.typedKey = 0;
                // Touch and pointer state is cleared together: no pending touch, no pointer down,
                // and a touch position of (0, 0).
                Game.touchPending = false;
                Game.dirty = false;
                Game.pointerDown = false;
                Game.touchX = 0;
                Game.touchY = 0;
                Game.interactPending = false;
                Game.touchScreen = false;
                Game.keypadUsed = false;
                // The layout numbers return to 0, so any measurement derived from them before
                // reassignment is computed from zero.
                Game.lineHeight = 0;
                Game.lineOffset = 0;
                Game.bottomMargin = 0;
                Game.panelTop = 0;
                // The mode flags (low memory, multiplayer, game over, compact HUD, stats) all
                // become false, and localSide returns to 0.
                Game.lowMemory = false;
                Game.multiplayer = false;
                Game.gameOver = false;
                Game.compactHud = false;
                Game.showStats = false;
                Game.localSide = 0;
                Game.busy = false;
                // Every screen and panel reference from here to the end of the case is nulled, and
                // pendingState returns to 0, so no screen remains current after the reset.
                Game.currentScreen = null;
                Game.pendingState = 0;
                Game.playScreen = null;
                Game.loginForm = null;
                Game.battleMenu = null;
                Game.loadingScreen = null;
                Game.menuScreen = null;
                Game.party = null;
                Game.mailbox = null;
                Game.clanScreen = null;
                Game.chatScreen = null;
                Game.chatPanel = null;
                Game.popupMenu = null;
                Game.sideMenu = null;
                Game.menuDialog = null;
                Game.shopPanel = null;
                Game.itemWindow = null;
                Game.mapPanel = null;
                Game.shopWindow = null;
                Game.tabBar = null;
                Game.eventScreen = null;
                Game.weather = null;
                Game.messageHandler = null;
                Game.map = null;
                Game.overlay = null;
                Game.backdrop = null;
                Game.timer = null;
                Game.dialog = null;
                Game.alert = null;
                Game.popup = null;
                return;
            case 15:
                // Timers, touch type, title width and position fields return to 0, while the name
                // and bar references become null.
                BarDraw.noticeTimer = 0;
                BarDraw.touchType = 0;
                BarDraw.titleWidth = 0;
                BarDraw.mapName = null;
                BarDraw.primary = null;
                BarDraw.secondary = null;
                BarDraw.currentValue = 0;
                BarDraw.maxValue = 0;
                BarDraw.autoEnabled = false;
                BarDraw.lockShown = false;
                BarDraw.expTimer = 0;
                BarDraw.x = 0;
                BarDraw.y = 0;
                BarDraw.unit = 0;
                BarDraw.lane = 0;
                BarDraw.timer = 0;
                BarDraw.size = 0;
                // Bar images, selection and hover indices, and the cached data are cleared
                // together, so no bar stays selected or hovered.
                BarDraw.bars = null;
                BarDraw.barIcon = null;
                BarDraw.shown = false;
                BarDraw.selectedIndex = 0;
                BarDraw.hoverIndex = 0;
                BarDraw.topBar = null;
                BarDraw.bottomBar = null;
                BarDraw.messageOffset = 0;
                BarDraw.cache = null;
                // Offsets, shake and buff counters return to 0, hasBuffs becomes false, and both
                // cursor references become null.
                BarDraw.offsetX = 0;
                BarDraw.offsetY = 0;
                BarDraw.entities = null;
                BarDraw.shake = 0;
                BarDraw.barTimer = 0;
                BarDraw.hasBuffs = false;
                BarDraw.buffIndex = 0;
                BarDraw.buffTicks = 0;
                BarDraw.cursorX = null;
                BarDraw.cursorY = null;
                return;
            case 16:
                // After this case no sync or reward is pending, and the reward reference is
                // dropped.
                UiState.pendingSync = false;
                UiState.rewardItem = null;
                UiState.rewardPending = false;
                return;
            case 17:
                return;
            case 18:
                // The current dialog and its members are nulled, and isLeader goes back to false.
                PartyDialog.current = null;
                PartyDialog.members = null;
                PartyDialog.isLeader = false;
                return;
            case 19:
                return;
            case 20:
                // shipSlots becomes null, and the picked slot and ship id both return to 0, so no
                // selection survives the reset.
                BattleMenu.shipSlots = null;
                BattleMenu.pickedSlot = 0;
                BattleMenu.pickedShipId = 0;
                // confirming, arrowFrame and arrowRising also reset, so the arrow starts from
                // frame 0 moving in the non-rising direction.
                BattleMenu.confirming = false;
                BattleMenu.arrowFrame = 0;
                BattleMenu.arrowRising = false;
                return;
            case 21:
                return;
            case 22:
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                return;
            case 26:
                return;
            case 27:
                // The image arrays are named after numeric starting points, from Base through
                // 24000. Every one is nulled, not only the range last used, so all images held
                // through this class are dropped together.
                ImageBank.imagesBase = null;
                ImageBank.imagesFrom1000 = null;
                ImageBank.imagesFrom2000 = null;
                ImageBank.imagesFrom3000 = null;
                ImageBank.imagesFrom4000 = null;
                ImageBank.imagesFrom5000 = null;
                ImageBank.imagesFrom6000 = null;
                ImageBank.imagesFrom6500 = null;
                ImageBank.imagesFrom7000 = null;
                ImageBank.imagesFrom8000 = null;
                ImageBank.imagesFrom9000 = null;
                ImageBank.imagesFrom10000 = null;
                ImageBank.imagesFrom20000 = null;
                ImageBank.imagesFrom22000 = null;
                ImageBank.imagesFrom23000 = null;
                ImageBank.imagesFrom24000 = null;
                // caching goes to false along with the arrays.
                ImageBank.caching = false;
                return;
            case 28:
                // The image references and active menu and tab become null, and loadState returns
                // to 0 with loaded false.
                PacketHandler.activeMenu = null;
                PacketHandler.imgFrame = null;
                PacketHandler.imgCursor = null;
                PacketHandler.imgIcon = null;
                PacketHandler.imgBorder = null;
                PacketHandler.imgButton = null;
                PacketHandler.activeTab = null;
                PacketHandler.imgHighlight = null;
                // loadState returning to 0 and loaded becoming false happen together, so both
                // report nothing loaded.
                PacketHandler.loadState = 0;
                PacketHandler.loaded = false;
                // Numeric ids and positions return to 0, and buffer and items become null. A
                // dialog or item id of 0 is then indistinguishable from one that was really 0.
                PacketHandler.lastPosX = 0;
                PacketHandler.dialogId = 0;
                PacketHandler.lastShort = 0;
                PacketHandler.buffer = null;
                PacketHandler.mapTarget = 0;
                PacketHandler.items = null;
                PacketHandler.primaryItemId = 0;
                PacketHandler.secondaryItemId = 0;
                PacketHandler.dialogFlags = 0;
                return;
            case 29:
                // The instance, its slots and both item references become null, and bonusRate
                // returns to 0.
                ListPanel.instance = null;
                ListPanel.slots = null;
                ListPanel.bonusRate = 0;
                ListPanel.itemsA = null;
                ListPanel.itemsB = null;
                return;
            case 30:
                return;
            case 31:
                // All six frame tables are nulled and the four animation cycles follow. avatarRows
                // is the one numeric field and returns to 0.
                Sprites.standardFrames = null;
                Sprites.largeFrames = null;
                Sprites.flyingFrames = null;
                Sprites.swimmingFrames = null;
                Sprites.defaultFrames = null;
                Sprites.petFrames = null;
                Sprites.avatarRows = 0;
                Sprites.standCycle = null;
                Sprites.walkCycle = null;
                Sprites.attackCycle = null;
                Sprites.deadCycle = null;
                return;
            case 32:
                return;
            case 33:
                return;
            case 34:
                // The class's only static; after this names reads null.
                EntityAttribute.names = null;
                return;
            case 35:
                return;
            case 37:
                // palette is the only static reset for this index.
                Enemy.palette = null;
                return;
            case 38:
                // Every font field held statically by Fonts is nulled. The Fonts fields declared
                // on instances of this class are separate and are not touched by this case.
                Fonts.font = null;
                Fonts.normal = null;
                Fonts.small = null;
                Fonts.main = null;
                Fonts.toast = null;
                Fonts.textFont = null;
                Fonts.titleFont = null;
                Fonts.labelFont = null;
                Fonts.title = null;
                Fonts.plain = null;
                Fonts.bold = null;
                return;
            case 39:
                return;
            case 40:
                // Both the canvas and the instance reference are dropped; no other GameMidlet
                // statics are reset.
                GameMidlet.canvas = null;
                GameMidlet.instance = null;
                return;
            case 41:
                return;
            case 42:
                return;
            case 43:
                // The selected reference is the only SkillPanel static reset here.
                SkillPanel.selected = null;
                return;
            case 44:
                // Only the stored instance is cleared.
                ItemListPanel.instance = null;
                return;
            case 45:
                // The sprite table and the image references go to null together.
                BigSprites.spriteTable = null;
                BigSprites.bigImages = null;
                return;
            case 46:
                return;
            case 47:
                // Every image, sprite, icon, palette and font reference in this list becomes null.
                // None of them is numeric, so nothing here returns to 0.
                BaseHandler.shadowImage = null;
                BaseHandler.panelSheet = null;
                BaseHandler.titleImage = null;
                BaseHandler.selectImage = null;
                BaseHandler.loadingText = null;
                BaseHandler.arrowImage = null;
                BaseHandler.icons = null;
                BaseHandler.menuIcons = null;
                BaseHandler.groupIcons = null;
                BaseHandler.highlightStyle = null;
                BaseHandler.arrowSprite = null;
                BaseHandler.deathEffect = null;
                BaseHandler.ghostSheet = null;
                BaseHandler.gauge = null;
                BaseHandler.spriteSheet = null;
                BaseHandler.particleSprites = null;
                BaseHandler.largeTimerSprite = null;
                BaseHandler.smallTimerSprite = null;
                BaseHandler.popupAnim = null;
                BaseHandler.palette = null;
                BaseHandler.defaultFont = null;
                return;
            case 48:
                return;
            case 49:
                return;
            case 50:
                // Each text field becomes null, including labels, titles, prompts and messages.
                // Text built from these fields before reassignment would show the string "null"
                // when concatenated, or throw when a method is called on one.
                Strings.account = null;
                Strings.accountCreated = null;
                Strings.addFriendLabel = null;
                Strings.attack = null;
                Strings.attackLabel = null;
                Strings.autoModeOffMessage = null;
                Strings.autoModeOnMessage = null;
                Strings.availableText = null;
                Strings.back = null;
                Strings.backLabel = null;
                Strings.boardedLabel = null;
                Strings.boundNote = null;
                Strings.busyLabel = null;
                Strings.cancel = null;
                Strings.cancelLabel = null;
                Strings.cancelPromptTitle = null;
                Strings.challengeLabel = null;
                Strings.challengeText = null;
                Strings.channelAlert = null;
                Strings.channelFriend = null;
                Strings.channelGuild = null;
                Strings.channelNotice = null;
                Strings.channelOffer = null;
                Strings.channelParty = null;
                Strings.channelShout = null;
                Strings.channelSystem = null;
                Strings.channelWhisper = null;
                Strings.chatChannel = null;
                Strings.chatPrefix = null;
                Strings.chatPromptTitle = null;
                Strings.checkedPrefix = null;
                Strings.clanInviteLabel = null;
                Strings.clanJoinLabel = null;
                Strings.clanLabel = null;
                Strings.clanRequestSentMessage = null;
                Strings.clanSenderLabel = null;
                Strings.close = null;
                Strings.closeChatLabel = null;
                Strings.closeText = null;
                Strings.commandBodyText = null;
                Strings.commandButtonText = null;
                Strings.commandExtraText = null;
                Strings.commandFooterText = null;
                Strings.commandTitleText = null;
                Strings.configTitle = null;
                Strings.confirm = null;
                Strings.confirmLabel = null;
                Strings.confirmPrefixText = null;
                Strings.confirmSuffixText = null;
                Strings.confirmTitle = null;
                Strings.debugTitle = null;
                Strings.defaultParams = null;
                Strings.dispatchLabel = null;
                Strings.drop = null;
                Strings.emptySlot = null;
                Strings.emptySlotHint = null;
                Strings.emptySubtitle = null;
                Strings.emptyTitle = null;
                Strings.exitText = null;
                Strings.extraText = null;
                Strings.extrasLabel = null;
                Strings.firstOptionLabel = null;
                Strings.formPrefix = null;
                Strings.formSentMessage = null;
                Strings.formSuffix = null;
                Strings.formTitle = null;
                Strings.friendRequestsLabel = null;
                Strings.helpLabel = null;
                Strings.helpTitle = null;
                Strings.heroLabel = null;
                Strings.hintPrefix = null;
                Strings.inspectLabel = null;
                Strings.inventoryFull = null;
                Strings.inviteLabel = null;
                Strings.inviteText = null;
                Strings.itemActionText = null;
                Strings.itemListTitle = null;
                Strings.itemProgressLabel = null;
                Strings.itemReceivedText = null;
                Strings.items = null;
                Strings.joinText = null;
                Strings.kindOneType = null;
                Strings.kindThreeType = null;
                Strings.labelInvite = null;
                Strings.labelMessage = null;
                Strings.labelOther = null;
                Strings.labelRequest = null;
                Strings.levelLabel = null;
                Strings.loadingText = null;
                Strings.lockedText = null;
                Strings.mailLabel = null;
                Strings.mapTitle = null;
                Strings.menuTitle = null;
                Strings.crewTitle = null;
                Strings.questsTitle = null;
                Strings.messagesLabel = null;
                Strings.modeOffNotice = null;
                Strings.modeOffText = null;
                Strings.modeOnNotice = null;
                Strings.modeOnText = null;
                Strings.monsterProgressLabel = null;
                Strings.moveLabel = null;
                Strings.next = null;
                Strings.nextPage = null;
                Strings.noEnergyMessage = null;
                Strings.noSelectionTitle = null;
                Strings.noSkillLabel = null;
                Strings.notEnoughMana = null;
                Strings.noticeTitle = null;
                Strings.npcBusy = null;
                Strings.npcGreeting = null;
                Strings.observePrefix = null;
                Strings.observeTitle = null;
                Strings.offerFormat = null;
                Strings.okLabel = null;
                Strings.optionText = null;
                Strings.otherKindType = null;
                Strings.ownedText = null;
                Strings.panelTitle = null;
                Strings.partyInvitesLabel = null;
                Strings.partyLabel = null;
                Strings.password = null;
                Strings.priceLabel = null;
                Strings.primaryCurrency = null;
                Strings.rallyLabel = null;
                Strings.remove = null;
                Strings.repair = null;
                Strings.repairLabel = null;
                Strings.repairPrompt = null;
                Strings.replyPrompt = null;
                Strings.requestLabel = null;
                Strings.requestText = null;
                Strings.returnConfirm = null;
                Strings.runnerEndText = null;
                Strings.runnerExitText = null;
                Strings.searchLabel = null;
                Strings.searchTitle = null;
                Strings.secondOptionLabel = null;
                Strings.secondaryCurrency = null;
                Strings.select = null;
                Strings.sendLabel = null;
                Strings.settingsLabel = null;
                Strings.shopListText = null;
                Strings.shopTabFirstText = null;
                Strings.shopTabFourthText = null;
                Strings.shopTabSecondText = null;
                Strings.shopTabThirdText = null;
                Strings.skillCry = null;
                Strings.skillWarning = null;
                Strings.skillsLabel = null;
                Strings.slotLabel = null;
                Strings.soundLabel = null;
                Strings.statusNote = null;
                Strings.stopObserveLabel = null;
                Strings.submitFormLabel = null;
                Strings.systemName = null;
                Strings.systemSenderName = null;
                Strings.targetLabel = null;
                Strings.thirdOptionLabel = null;
                Strings.touchTypeAltLabel = null;
                Strings.touchTypeAltMessage = null;
                Strings.touchTypeLabel = null;
                Strings.touchTypeMessage = null;
                Strings.tradeLabel = null;
                Strings.tradeText = null;
                Strings.uncheckedPrefix = null;
                Strings.use = null;
                Strings.waiting = null;
                Strings.xpTitle = null;
                Strings.zoneLabel = null;
                Strings.loginTitle = null;
                Strings.loginLabel = null;
                Strings.deleteLabel = null;
                Strings.loginMissing = null;
                Strings.noConnection = null;
                Strings.acceptedText = null;
                Strings.awayLabel = null;
                Strings.chatAllLabel = null;
                Strings.clanLogLabel = null;
                Strings.clanMembersLabel = null;
                Strings.clanNoticeLabel = null;
                Strings.combineTitle = null;
                Strings.declineLabel = null;
                Strings.declinedText = null;
                Strings.detailLabel = null;
                Strings.emptyList = null;
                Strings.emptyName = null;
                Strings.goldLabel = null;
                Strings.leaderLabel = null;
                Strings.lockLabel = null;
                Strings.makeLabel = null;
                Strings.messageLabel = null;
                Strings.optionOnPrompt = null;
                Strings.powerLabel = null;
                Strings.putInLabel = null;
                Strings.readyLabel = null;
                Strings.upgradeTitle = null;
                Strings.acceptLabel = null;
                Strings.joinLabel = null;
                Strings.fightLabel = null;
                Strings.replyLabel = null;
                Strings.detailsLabel = null;
                Strings.equipLabel = null;
                Strings.unequipLabel = null;
                Strings.sellLabel = null;
                Strings.buyLabel = null;
                // The final group are array fields (replacements, requirement texts, names and
                // modes), nulled with the single strings.
                Strings.replacements = null;
                Strings.requirementTexts = null;
                Strings.skillNames = null;
                Strings.classNames = null;
                Strings.effectModes = null;
                Strings.potionOrders = null;
                Strings.settingNames = null;
                Strings.lootModes = null;
                Strings.perkNames = null;
                Strings.slotPanelTitles = null;
                return;
            case 51:
                return;
            case 52:
                return;
            case 53:
                return;
            case 54:
                return;
            case 55:
                // Flags, mode numbers and team values return to false or 0, which for numbers
                // means team 0, mode 0 and a sight range of 0 until they are assigned again.
                Hero.initialized = false;
                Hero.paused = false;
                Hero.targetMode = 0;
                Hero.team = 0;
                Hero.aiState = 0;
                Hero.defaultMode = 0;
                Hero.mode = 0;
                Hero.lastTeam = 0;
                Hero.sightRange = 0;
                Hero.pendingCount = 0;
                Hero.moveStep = 0;
                // The collections and id arrays from here through cacheC are all nulled, not
                // emptied.
                Hero.carried = null;
                Hero.reserveList = null;
                Hero.stash = null;
                Hero.savedIds = null;
                Hero.pendingIds = null;
                Hero.counts = null;
                Hero.flags = null;
                Hero.slotGrid = null;
                Hero.messageTable = null;
                Hero.pools = null;
                Hero.extraIds = null;
                Hero.cacheA = null;
                Hero.cacheB = null;
                Hero.cacheC = null;
                // limit and unusedByte return to 0 and prefix becomes null; unusedByte is a byte,
                // so the literal 0 is narrowed without a cast.
                Hero.limit = 0;
                Hero.unusedByte = 0;
                Hero.prefix = null;
                Hero.ready = false;
                Hero.frozen = false;
                Hero.comboStep = 0;
                Hero.lastKey = 0;
                Hero.party = null;
                Hero.lastPick = 0;
                Hero.threshold = 0;
                Hero.spawnRate = 0;
                // Lock slots and slots A through F all return to 0, and the three bags become
                // null.
                Hero.lockSlotA = 0;
                Hero.lockSlotB = 0;
                Hero.slotA = 0;
                Hero.slotB = 0;
                Hero.slotC = 0;
                Hero.slotD = 0;
                Hero.slotE = 0;
                Hero.slotF = 0;
                Hero.bagA = null;
                Hero.bagB = null;
                Hero.bagC = null;
                // warmupDone false and warmupTicks 0 reset the warm-up together, so neither
                // reports progress the other lacks.
                Hero.warmupDone = false;
                Hero.warmupTicks = 0;
                Hero.returning = false;
                Hero.tileWeights = null;
                Hero.messages = null;
                // Automatic aim, movement, cutscene and chase flags become false, and the lure
                // position returns to (0, 0).
                Hero.autoAim = false;
                Hero.autoMove = false;
                Hero.cutscene = false;
                Hero.lureX = 0;
                Hero.lureY = 0;
                Hero.chasing = false;
                Hero.chaseRange = 0;
                // The bonus values, respawn delay, phase and AI cursor all return to 0, and
                // bossWarned becomes false.
                Hero.bonusA = 0;
                Hero.bonusB = 0;
                Hero.bonusAttack = 0;
                Hero.respawnDelay = 0;
                Hero.bonusResist = 0;
                Hero.turnPending = false;
                Hero.phase = 0;
                Hero.bossWarned = false;
                Hero.aiCursor = 0;
                Hero.lastDistance = 0;
                // Both longs return to 0L, like the other timing values reset in this switch.
                Hero.elapsedTime = 0L;
                Hero.catchUp = 0L;
                return;
            case 56:
                return;
            case 57:
                return;
            case 58:
                return;
            case 59:
                // These three tables are the statics for index 59, whose setup call is
                // Monster.initTables, not a cinitclone method.
                Monster.frameSetsA = null;
                Monster.frameSetsB = null;
                Monster.frameDefaults = null;
                return;
            case 60:
                return;
            case 61:
                return;
            case 62:
                return;
            case 63:
                return;
            case 64:
                return;
            case 65:
                return;
            case 66:
                // The three lookup tables and the random-number reference become null, so any use
                // of them before setup throws NullPointerException.
                MathUtil.sines = null;
                MathUtil.tangents = null;
                MathUtil.depths = null;
                MathUtil.rng = null;
                return;
            case 67:
                return;
            case 68:
                return;
            case 69:
                // Width, height and press ticks all return to 0, so sizes computed from them
                // before setup are zero.
                Button.buttonWidth = 0;
                Button.buttonHeight = 0;
                Button.pressTicks = 0;
                return;
            case 70:
                return;
            case 71:
                // spawnTable is the only static reset for this index.
                Monster2.spawnTable = null;
                return;
            case 72:
                return;
            case 73:
                return;
            case 74:
                // configTable is the only static reset for this index.
                Enemy2.configTable = null;
                return;
            case 75:
                // The registry reference is dropped; it is the class's only reset field.
                SpriteData.registry = null;
                return;
            case 76:
                // Both the instance and its choices become null.
                ScreenManager.instance = null;
                ScreenManager.choices = null;
                return;
            case 77:
                // Spawn points, the shadow image, the icon sheet and the dialog pages are nulled,
                // and dialogPage returns to 0, so page and pages are reset together.
                Actor.spawnPoints = null;
                Actor.shadowImage = null;
                Actor.iconSheet = null;
                Actor.dialogPages = null;
                Actor.dialogPage = 0;
                return;
            case 78:
                return;
            case 79:
                return;
            case 80:
                return;
            case 81:
                return;
            case 82:
                // Session, target, unit lists, queued actions, enemies, effects and projectiles
                // are all nulled, so no selection or queued work survives.
                World.session = null;
                World.target = null;
                World.selectedUnit = null;
                World.units = null;
                World.pendingActions = null;
                World.enemies = null;
                World.effects = null;
                World.projectiles = null;
                World.spawnQueue = null;
                World.currentShot = null;
                World.fallbackObjectShot = null;
                World.cameraRef = null;
                World.rallyButton = null;
                // pressCount returns to 0 and paused and cameraLocked become false.
                World.pressCount = 0;
                World.paused = false;
                World.cameraLocked = false;
                // Drag offsets, start points and the drag timer all return to 0, so a drag starts
                // from (0, 0) after reset.
                World.dragOffsetX = 0;
                World.dragOffsetY = 0;
                World.dragStartX = 0;
                World.dragStartY = 0;
                World.dragTimer = 0;
                World.topLayer = null;
                World.bottomLayer = null;
                // mode returns to 0, hover target and layers become null, and both menu flags
                // become false.
                World.mode = 0;
                World.hoverTarget = null;
                World.menuOpen = false;
                World.menuVisible = false;
                World.touchControls = null;
                // Focus index and both shake values return to 0, and the hud reference is dropped.
                World.focusIndex = 0;
                World.shakeTimer = 0;
                World.shakeLevel = 0;
                World.hud = null;
                // Every on/off option from here through lowDetail becomes false: vibration, auto
                // skill, sound, HUD, bubbles, effects and all four chat mutes. For example,
                // soundOn reads false after clears(82) until assigned again.
                World.vibrateOn = false;
                World.autoSkill = false;
                World.soundOn = false;
                World.showHud = false;
                World.showBubbles = false;
                World.hideAll = false;
                World.showEffects = false;
                World.muteWorldChat = false;
                World.mutePartyChat = false;
                World.muteClanChat = false;
                World.mutePrivateChat = false;
                World.lowDetail = false;
                // detailLevel, both camera offsets and activeCount return to 0.
                World.detailLevel = 0;
                World.cameraOffsetX = 0;
                World.cameraOffsetY = 0;
                World.activeCount = 0;
                // colorFx becomes null and the remaining flags (debug, wait, pending event, ping
                // sent, position changed) all become false.
                World.colorFx = null;
                World.debug = false;
                World.waitFlag = false;
                World.pendingEvent = false;
                World.pingSent = false;
                World.positionChanged = false;
                return;
            case 83:
                return;
            case 84:
                return;
            case 85:
                return;
            case 86:
                return;
            case 87:
                return;
            case 88:
                // mapType, tileSize and layerOffset return to 0 and layers becomes null, while
                // loaded goes to false.
                Audio.mapType = 0;
                Audio.tileSize = 0;
                Audio.layers = null;
                Audio.loaded = false;
                Audio.layerOffset = 0;
                // Exits, arrow frames, map links, entry points, names and title lines all become
                // null, and the progress pair returns to 0.
                Audio.exits = null;
                Audio.arrowFrames = null;
                Audio.shakeTime = 0;
                Audio.progress = 0;
                Audio.progressMax = 0;
                Audio.mapLinks = null;
                Audio.entryPoints = null;
                Audio.autoTravel = false;
                Audio.frameRate = 0;
                Audio.mapNames = null;
                Audio.mapTitleLines = null;
                // hasMapData false and the sound and profile values 0 reset with the rest.
                Audio.hasMapData = false;
                Audio.sound = 0;
                Audio.profile = 0;
                // rawBytes, ids and pairs become null, and level returns to 0.
                Audio.rawBytes = null;
                Audio.ids = null;
                Audio.pairs = null;
                Audio.level = 0;
                return;
            case 89:
                // All three flags become false and the three ids return to 0, so no mode, music or
                // effect id remains selected.
                LevelController.ready = false;
                LevelController.active = false;
                LevelController.warmingUp = false;
                LevelController.mode = 0;
                LevelController.musicId = 0;
                LevelController.effectId = 0;
                return;
            case 90:
                // The class's only static is nulled.
                NetworkHandler.instance = null;
                return;
            case 91:
                // The stored game reference is dropped.
                SaveData.game = null;
                return;
            case 92:
                // Width, height and both center coordinates become 0. Any layout arithmetic that
                // reads them before they are set again works from zero.
                Display2.screenWidth = 0;
                Display2.screenHeight = 0;
                Display2.centerX = 0;
                Display2.centerY = 0;
                return;
            case 93:
                // count is the only static reset for this index and returns to 0.
                Connector.count = 0;
                return;
            case 94:
                // run becomes false, the only KeepConnection static reset here.
                KeepConnection.run = false;
                return;
            case 95:
                // This nulls NDAK's own static vector. The registry of this class is a separate
                // field and is never cleared by either switch.
                NDAK.staticvector = null;
                return;
            case 96:
                // Qualified for the same reason as in cinitclones. Both fields it names are set to
                // null.
                c.NDAK.MIDlet.m = null;
                c.NDAK.MIDlet.d = null;
                // As in case 96 of cinitclones, break leaves the switch, and nothing follows it,
                // so the effect matches return.
                break;
            case 97:
                // All four slot references become null.
                Ability.slotA = null;
                Ability.slotB = null;
                Ability.slotC = null;
                Ability.slotD = null;
                return;
            case 98:
                // The spinner and both option references are dropped.
                BasePanel.spinner = null;
                BasePanel.confirmOption = null;
                BasePanel.cancelOption = null;
                return;
            case 99:
                // view and both images become null, and inputMode returns to 0.
                BaseScreen.view = null;
                BaseScreen.imgTrack = null;
                BaseScreen.imgTick = null;
                BaseScreen.inputMode = 0;
                return;
            case 100:
                // Both part and stock references are nulled.
                CharPart.parts = null;
                CharPart.stocks = null;
                return;
            case 101:
                // Only the instance reference is cleared.
                ChatPanel.instance = null;
                return;
            case 102:
                // Only the current state reference is cleared.
                ChatState.current = null;
                return;
            case 103:
                // hasUnread becomes false and refreshDelay returns to 0.
                ClanScreen.hasUnread = false;
                ClanScreen.refreshDelay = 0;
                return;
            case 104:
                // The cursor image and dialog references become null.
                CommandMenu.imgCursor = null;
                CommandMenu.dialog = null;
                return;
            case 105:
                // visible becomes false and mode returns to 0.
                Controls.visible = false;
                Controls.mode = 0;
                return;
            case 106:
                // records is the only static reset for this index.
                DataChunk.records = null;
                return;
            case 107:
                // Only the held dialog is dropped.
                DialogHolder.dialog = null;
                return;
            case 108:
                // Only the stored instance is dropped.
                DialogState.instance = null;
                return;
            // Index 109 has a setup call in cinitclones but no resets here, so Dispatch's statics
            // keep whatever values they had.
            case 109:
                return;
            case 110:
                // The queue reference becomes null, not an empty queue.
                Downloads.queue = null;
                return;
            case 111:
                // compact is the only flag reset and becomes false.
                Flags.compact = false;
                return;
            case 112:
                // Only the held form is dropped.
                FormHolder.form = null;
                return;
            case 113:
                // Both stored strings become null, so the last user name and password held here
                // are no longer referenced by this class.
                Hud.lastUser = null;
                Hud.lastPassword = null;
                return;
            case 114:
                // All four action references become null.
                Icons.buyAction = null;
                Icons.useAction = null;
                Icons.tradeCommand = null;
                Icons.slotAction = null;
                return;
            case 115:
                // The handler, the message and every accept, decline, reply, notice and item
                // command reference are nulled together.
                Icons2.handler = null;
                Icons2.message = null;
                Icons2.acceptRequest = null;
                Icons2.acceptInvite = null;
                Icons2.acceptOffer = null;
                Icons2.acceptJoin = null;
                Icons2.acceptChallenge = null;
                Icons2.decline = null;
                Icons2.reply = null;
                Icons2.details = null;
                Icons2.readNotice = null;
                Icons2.useCommand = null;
                Icons2.dropCommand = null;
                Icons2.equipCommand = null;
                Icons2.unequipCommand = null;
                Icons2.sellCommand = null;
                Icons2.buyCommand = null;
                return;
            case 116:
                // Only the current table reference is cleared.
                ItemTable.current = null;
                return;
            case 117:
                // Only the held list is dropped.
                ListHolder.list = null;
                return;
            case 118:
                // fileCount and stage return to 0, hint and data become null, and hintUntil is a
                // long reset to 0L.
                LoginForm.fileCount = 0;
                LoginForm.hint = null;
                LoginForm.hintUntil = 0L;
                LoginForm.stage = 0;
                LoginForm.data = null;
                return;
            case 119:
                // Width, height and seed all return to 0.
                MapConstants.mapWidth = 0;
                MapConstants.mapHeight = 0;
                MapConstants.mapSeed = 0;
                return;
            case 120:
                // Only the held menu is dropped.
                MenuHolder.menu = null;
                return;
            case 121:
                // Only the inbox reference is cleared.
                Message.inbox = null;
                return;
            case 122:
                // Only the table reference is cleared.
                MonData.table = null;
                return;
            case 123:
                // The instance becomes null, imageVersion returns to 0 and connected becomes
                // false.
                Network.instance = null;
                Network.imageVersion = 0;
                Network.connected = false;
                return;
            case 124:
                // ready is the class's only reset field and becomes false.
                NetworkState.ready = false;
                return;
            case 125:
                // Skin, offsets and width return to 0, and the icon, four counters, money display
                // and two buttons become null.
                Panel.defaultSkin = 0;
                Panel.offsetX = 0;
                Panel.offsetY = 0;
                Panel.icon = null;
                Panel.panelWidth = 0;
                Panel.firstCounter = null;
                Panel.secondCounter = null;
                Panel.thirdCounter = null;
                Panel.fourthCounter = null;
                Panel.moneyDisplay = null;
                Panel.selectButton = null;
                Panel.closeButton = null;
                return;
            case 126:
                // Only the held panel is dropped.
                PanelHolder.panel = null;
                return;
            case 127:
                // Only the held popup is dropped.
                PopupHolder.popup = null;
                return;
            case 128:
                // The instance and both command references become null.
                RoomState.instance = null;
                RoomState.confirmCommand = null;
                RoomState.cancelCommand = null;
                return;
            case 129:
                // The auto-skill list and current route become null.
                Route.autoSkills = null;
                Route.current = null;
                return;
            case 130:
                // Only the scene reference is cleared.
                SceneCache.scene = null;
                return;
            case 131:
                // All four settings return to 0, so both thresholds and the potion order read 0
                // until they are assigned again.
                Settings.mode = 0;
                Settings.hpThreshold = 0;
                Settings.mpThreshold = 0;
                Settings.potionOrder = 0;
                return;
            case 132:
                // Only the tile reference is cleared.
                Sheet.tiles = null;
                return;
            case 133:
                // Only the stored instance is dropped.
                ShopState.instance = null;
                return;
            case 134:
                // Only the current window reference is cleared.
                ShopWindow.current = null;
                return;
            case 135:
                // Only the player reference is cleared; the object it pointed to is not stopped by
                // this assignment.
                SoundPlayer.player = null;
                return;
            case 136:
                // Only the loot rules reference is cleared.
                Stance.lootRules = null;
                return;
            case 137:
                // ticks is the only static reset and returns to 0.
                Timer2.ticks = 0;
                return;
            case 138:
                // All four button references become null.
                TradePanel.mainButton = null;
                TradePanel.altButton = null;
                TradePanel.optionButton = null;
                TradePanel.extraButton = null;
                return;
            case 139:
                // Only the current window reference is cleared.
                TradeWindow.current = null;
                return;
            case 140:
                // All three table references become null.
                UpgradeData.gold = null;
                UpgradeData.altCost = null;
                UpgradeData.chance = null;
                return;
            case 141:
                // enabled becomes false.
                Effects.enabled = false;
                return;
            case 142:
                // dirty becomes false, the only FloatingText static reset here.
                FloatingText.dirty = false;
                return;
            default:
                // As in cinitclones, 36, negative values and anything above 142 end here with no
                // field changed and no exception.
                break;
        }
    }
}
