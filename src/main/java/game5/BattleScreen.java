/*
 * Runs the battle view. Shared static lists hold units, effects, monsters, floating messages,
 * traps, pending spawns and small particles. update() advances them each tick and drawScene()
 * paints them in a fixed layer order, merging units with layer-3 cells by depth. Each Button built
 * here carries a number that matches a case in handleCommand, which sends most actions to
 * Camera.a() or to GameClient popups. The static state is built once by cinitclone() from the
 * static initialiser, so every instance shares it, and the static add methods queue work that
 * update() later takes in. In mode 0 the camera follows the session; any other mode gives a free
 * camera that handleInput() pans.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;
import game5.com.silvershield.onepiece.TextRenderer;

public final class BattleScreen extends BaseScreen
{
    /**
     * Gives the shared static state fresh lists and starting flags. Running it again would drop
     * every unit, effect and queued spawn held by the old lists. Some statics, such as hoverUnit,
     * the drag offsets and aliveCount, are not touched here. phase starts at -1, which matches
     * none of the phase values that case 6 tests.
     */
    public static void cinitclone()
    {
        session = new Commander();
        target = null;
        units = new Packet();
        effects = new Packet();
        monsters = new Packet();
        messages = new Packet();
        traps = new Packet();
        spawnQueue = new Packet();
        // fallbackCell is the cell used in drawScene's depth merge once layer 3 is used up; its cz
        // is forced to 10000 there each frame.
        fallbackCell = new Cell();
        unitHud = new Hud();
        killCount = 0;
        dragging = false;
        cursorLocked = false;
        mode = 0;
        selected = null;
        autoPlay = false;
        hasBoss = false;
        phase = -1;
        waveTicks = 0;
        heroes = new Packet();
        eventQueue = new Packet();
        canSkip = true;
        paused = false;
        soundOn = true;
        allowMagic = true;
        allowSkill = true;
        forceLock = false;
        allowItems = true;
        flagA = false;
        flagB = false;
        flagC = false;
        flagD = false;
        flagE = false;
        touchMode = 0;
        shakeX = 0;
        shakeY = 0;
        allies = new Packet();
    }

    /**
     * Clears three fields on GameClient.G and Hud.Q before the base class runs. It then reapplies
     * the stored mode so the drag state, corner buttons and anchor agree with it. ResultPanel.e_4
     * is first set false and becomes true only when some entry of GameClient.ac.r has p set. The
     * scan is skipped, leaving it false, when session.eJ or GameClient.ac is null.
     */
    public final void onEnter()
    {
        GameClient.G.ay_2 = null;
        GameClient.G.az = null;
        GameClient.G.aA = null;
        Hud.Q = 0;
        super.onEnter();
        GameClient.M = null;
        // Passing the stored mode repeats setMode's side effects: any drag is cancelled and,
        // outside mode 0, the free-camera buttons and pan anchor are set again.
        setMode(mode);
        allies.b();
        if(GameClient.H.b() && Commander.flagAa)
            Commander.b((byte)7);
        resetKillCount();
        ResultPanel.e_4 = false;
        // Both checks are needed: without session.eJ no ResultPanel is meant to be built (see case
        // 40), and GameClient.ac may still be null.
        if(session.eJ == null || GameClient.ac == null)
            return;
        for(int i = 0; i < GameClient.ac.r.a(); i++)
        {
            ResultEntry entry = (ResultEntry)GameClient.ac.r.a(i);
            if(entry.p)
            {
                ResultPanel.e_4 = true;
                return;
            }
        }

    }

    /**
     * Each Button gets a Strings label and a command number for handleCommand. The optional middle
     * number matches the arg values the cases test. For example, btnBack is built with (2, 0),
     * which case 2 handles by asking for confirmation.
     */
    public BattleScreen()
    {
        btnSettings  = new Button(Strings.k, 0, this);
        btnRetry     = new Button(Strings.m, 1, this);
        btnBack      = new Button(Strings.n, 2, 0, this);
        btnQuit      = new Button(Strings.q, 3, 1, this);
        btnPause     = new Button(Strings.i, 27, 2, this);
        btnMenu      = new Button(Strings.z, 28, this);
        btnHome     = new Button(Strings.u, 6,  0, this);
        btnSpeed     = new Button(Strings.x, 7,  0, this);
        btnSound      = new Button(Strings.y, 8,   0, this);
        btnDialogBox     = new Button(Strings.aa, 9,  0, this);
        btnItems     = new Button(Strings.ah, 10,  0, this);
        btnRanking      = new Button(Strings.ak, 11,  0, this);
        btnMap        = new Button(Strings.h, 12,  0, this);
        btnTypeTouch    = new Button(Strings.bZ, 13,  0, this);
        btnInfo    = new Button(Strings.i, 13,  0, this);
        btnSkillA     = new Button(Strings.ap, 14,  0, this);
        btnSkillB     = new Button(Strings.ap, 15,  0, this);
        btnShop      = new Button(Strings.aB, 16, 0, this);
        btnHelp       = new Button(Strings.d, 17,  0, this);
        btnUpgrade   = new Button(Strings.an, 20,  this);
        btnCharacter      = new Button(Strings.aP, 21,  this);
        btnMission      = new Button(Strings.aQ, 22,  this);
        btnEvent      = new Button(Strings.aV, 23,  this);
        btnEvent.p = true;
        btnTouchMode = new Button(Strings.aZ, 24,  this);
        btnGuild     = new Button(Strings.bm, 26,  this);
        btnReturn    = new Button(Strings.aB, 29,  this);
        btnStatus    = new Button(Strings.i,   30,  this);
        btnChat    = new Button(Strings.cj,  33,  this);
        btnNotice    = new Button(Strings.cz,  35,  this);
        btnCombined  = new Button((new StringBuilder(String.valueOf(Strings.N))).append(" ").append(Strings.bw).toString(),  36,  this);
        btnCharacterMenu   = new Button(Strings.ei,  37,  this);
        new Button(Strings.i,  38,  this);
        btnMissionMenu   = new Button(Strings.eC,  39,  this);
        btnRank      = new Button(Strings.eG,  40,  this);
        btnMail      = new Button(Strings.ff,  41,  this);
        btnFriend    = new Button(Strings.fg,  42,  this);
        btnSoundToggle      = new Button(Strings.fE,  43,  this);
        // Only when GameClient.m is false do the inherited az and ay_2 slots get the settings and
        // home buttons. setMode later puts btnStatus and btnReturn in these slots for any mode
        // other than 0.
        if(!GameClient.m)
        {
            az = btnSettings;
            ay_2 = btnHome;
        }
    }

    public final void onHomeKey()
    {
        GameClient.y = 2;
    }

    /**
     * killCount ends up as the number of Mail entries in GameClient.W.t_2 whose isNew is set. It
     * stays 0 when GameClient.W or its t_2 is null.
     */
    public static void resetKillCount()
    {
        killCount = 0;
        if(GameClient.W == null || GameClient.W.t_2 == null)
            return;
        for(int i = 0; i < GameClient.W.t_2.a(); i++)
        {
            Mail mail = (Mail)GameClient.W.t_2.a(i);
            if(mail.isNew)
                killCount++;
        }

    }

    /**
     * Dispatches on the command number of the pressed Button; arg holds the Button's extra number.
     * Cases that need target, hoverUnit, session.eJ or a non-zero mode fall to break and do
     * nothing when that value is missing. Unknown numbers are ignored.
     */
    public final void handleCommand(int command, int arg)
    {
        switch(command)
        {
        // Acts only on an existing target whose G() is false. update() drops the target when G()
        // turns true.
        case 0:
            if(target != null && !target.G())
            {
                session.retarget();
                return;
            }
            break;

        // Builds a two-choice popup: a new Button that sends command 2 with arg 1, plus btnBack,
        // which sends command 2 with arg 0.
        case 1:
        {
            Packet menu = new Packet();
            menu.a(new Button(Strings.m, 2, 1, this));
            menu.a(btnBack);
            GameClient.a(Strings.o, menu, true);
            return;
        }

        // arg 0 asks for confirmation with a Button that sends command 2 again with arg 2. arg 1
        // and arg 2 pass 1 and 0 respectively to Camera.a().b before GameClient.h(). Any other arg
        // does nothing.
        case 2:
            if(arg == 0)
            {
                GameClient.a(Strings.p, new Button(Strings.n, 2, 2, this), true);
                return;
            }
            if(arg == 1)
            {
                Camera.a().b((byte)1);
                GameClient.h();
                return;
            }
            if(arg == 2)
            {
                Camera.a().b((byte)0);
                GameClient.h();
                return;
            }
            break;

        case 3:
            Camera.a().c((byte)arg);
            return;

        case 4:
            GameClient.Q.a(getCharacterButtons(), 2, Strings.u);
            return;

        case 5:
            Camera.a().a((byte)arg, (byte)0);
            GameClient.h();
            return;

        // Movement is stopped before GameClient.g(). Controls.a(true) is also called only in
        // phases 10, 14, 15 and 16.
        case 6:
            Camera.a().e();
            GameClient.Y.moveTo((byte)0);
            GameClient.S.a(this);
            session.stopMoving();
            GameClient.g();
            if(phase == 10 || phase == 14 || phase == 15 || phase == 16)
            {
                Controls.a(true);
                return;
            }
            break;

        // Refused with Strings.cS while session.dl is zero or below. The loop runs i from -1 to 5,
        // giving seven Buttons that all send command 5. The first has arg -1; the rest use arg i +
        // 3, which is 3 to 8, take their label from Strings.fW[i + 3] and use icon frame (i + 3) *
        // 3. For example, i = 0 gives arg 3, label fW[3] and frame 9, and case 5 then passes 3 to
        // Camera.a().a.
        case 7:
        {
            if(session.dl <= 0)
            {
                GameClient.a(Strings.cS);
                return;
            }
            Packet menu = new Packet();
            for(int i = -1; i < 6; i++)
            {
                Button button;
                if(i == -1)
                {
                    button = new Button(Strings.A, 5, -1, this);
                } else
                {
                    button = new Button(Strings.fW[i + 3], 5, i + 3, this);
                    button.a(BaseHandler.bv_2, 3, (i + 3) * 3, 0);
                }
                menu.a(button);
            }

            GameClient.Q.a(menu, 2, Strings.x);
            return;
        }

        // Uses the same session.dl guard as case 7. A session.dW of 0 sends -1 to Camera.a().a and
        // shows Strings.cx; any other value sends 0 and shows Strings.cy.
        case 8:
            if(session.dl <= 0)
            {
                GameClient.a(Strings.cS);
                return;
            }
            if(session.dW == 0)
            {
                Camera.a().a((byte)-1, (byte)0);
                Hud.a(Strings.cx, TextRenderer.l);
                return;
            }
            Camera.a().a((byte)0, (byte)0);
            Hud.a(Strings.cy, TextRenderer.l);
            return;

        case 9:
            if(target != null)
            {
                target.d();
                return;
            }
            break;

        // The window opens only while Commander.S.a() is positive, the same check
        // getCharacterButtons uses before it offers btnItems.
        case 10:
            if(Commander.S.a() > 0)
            {
                Window.getInstance().g();
                Window.getInstance().a(GameClient.G);
                return;
            }
            break;

        case 11:
            if(hoverUnit != null)
            {
                Camera.a().d((byte)0, hoverUnit.cj);
                return;
            }
            break;

        // GameClient.J.d() always runs first. If J.c then holds non-empty text, it is sent
        // together with J.d's text; otherwise GameClient.K.a.b() is called instead.
        case 12:
            GameClient.J.d();
            if(GameClient.J.c.h().length() > 0)
            {
                GameClient.J.a(false, (byte)0, GameClient.J.c.h(), GameClient.J.d.h());
                return;
            }
            GameClient.K.a.b();
            return;

        case 13:
            InputState.b = -1;
            GameClient.J.d();
            return;

        case 14:
            GameClient.V.a(GameClient.G);
            return;

        case 15:
            if(hoverUnit != null)
            {
                showText(hoverUnit.ce_2);
                return;
            }
            break;

        case 16:
        {
            Packet menu = buildMenu();
            GameClient.Q.a(menu, 2, Strings.aB);
            return;
        }

        // Help opens only while this screen is GameClient.D, GameClient.E is null, and
        // GameClient.P.a and Commander.b are both false; otherwise the press is ignored.
        case 17:
            if(GameClient.D == this && !GameClient.P.a && GameClient.E == null && !Commander.b)
            {
                HelpPanel.getInstance().e();
                return;
            }
            break;

        // Works as a toggle with an asymmetry. When Commander.allowSummonA is set, it is cleared,
        // DataCache.f() runs, and the menu is pushed again so the label changes. When it is clear,
        // an AllySummonScreen is prepared with j() and shown, and the flag is not set here.
        case 18:
        {
            if(Commander.allowSummonA)
            {
                Commander.allowSummonA = false;
                DataCache.f();
                showMenu();
                return;
            }
            AllySummonScreen summonScreen = new AllySummonScreen();
            summonScreen.j();
            GameClient.a(summonScreen);
            return;
        }

        case 19:
        {
            Selection dialog = new Selection();
            dialog.j();
            GameClient.a(dialog);
            return;
        }

        case 20:
            if(hoverUnit != null)
            {
                Camera.a().a((byte)0, hoverUnit.cj);
                return;
            }
            break;

        // The inventory screen is used once InventoryScreen.loaded is true; before that,
        // Camera.a().a(2, 0) is called instead.
        case 21:
            if(InventoryScreen.loaded)
            {
                InventoryScreen.getInstance().a(this);
                return;
            }
            Camera.a().a((byte)2, 0);
            return;

        case 22:
            Camera.a().a((byte)2, (byte)2, (byte)0);
            return;

        case 23:
            GameClient.W.a(this);
            return;

        // Flips Hud.r between 0 and 1. The label becomes Strings.ba when the result is 0 and
        // Strings.aZ otherwise, with a matching notice.
        case 24:
            if(Hud.r == 0)
                Hud.r = 1;
            else
                Hud.r = 0;
            btnTouchMode.a = Strings.aZ;
            if(Hud.r == 0)
            {
                btnTouchMode.a = Strings.ba;
                Hud.a(Strings.cv, TextRenderer.l);
            } else
            {
                Hud.a(Strings.cw, TextRenderer.l);
            }
            // The new value is written under the key SUB_TYPETOUCH. A failed save is only printed;
            // Hud.r has already changed, so the toggle still applies for this run, and Hud.f() and
            // Hud.g() run either way.
            try
            {
                MathUtil.saveByte("SUB_TYPETOUCH", new byte[] {
                    Hud.r
                });
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            Hud.f();
            Hud.g();
            return;

        // Mirrors case 18, using Commander.allowSummonB, DataCache.g() and SummonScreenB.
        case 25:
        {
            if(Commander.allowSummonB)
            {
                Commander.allowSummonB = false;
                DataCache.g();
                showMenu();
                return;
            }
            SummonScreenB summonScreen = new SummonScreenB();
            summonScreen.j();
            GameClient.a(summonScreen);
            return;
        }

        case 26:
            if(hoverUnit != null)
            {
                Camera.a().e((byte)0, hoverUnit.cj);
                return;
            }
            break;

        case 27:
            GameClient.a(Strings.bN, btnTypeTouch, true);
            return;

        case 28:
            if(hoverUnit != null)
            {
                String name = hoverUnit.ce_2;
                Camera.a().b(name);
                return;
            }
            break;

        // Works only outside mode 0. The list starts with a Button that sends command 32, then
        // adds one Button per unit whose eb is non-zero. Each of those sends command 31 with the
        // unit's cj as arg, so picking one sets selected, and update() then centres the camera on
        // it.
        case 29:
            if(mode != 0)
            {
                Packet menu = new Packet();
                menu.a(new Button(Strings.cc, 32, this));
                for(int i = 0; i < units.a(); i++)
                {
                    Unit unit = (Unit)units.a(i);
                    if(unit.eb != 0)
                        menu.a(new Button((new StringBuilder(String.valueOf(Strings.cb))).append(unit.ce_2).toString(), 31, unit.cj, this));
                }

                GameClient.Q.a(menu, 2, Strings.cd);
                return;
            }
            break;

        case 30:
            if(mode != 0)
            {
                Camera.a().d();
                return;
            }
            break;

        // If Unit.a returns null here, update() treats the result like command 32 and pans from
        // the drag anchor.
        case 31:
            selected = Unit.a(arg, (byte)0);
            return;

        case 32:
            selected = null;
            return;

        // The chat dialog is built on first use and kept. Later opens call b("") on its a before
        // showing it again. Its Button sends command 34.
        case 33:
            if(chatMenu == null)
            {
                chatMenu = new TextDialog();
                Button button = new Button(Strings.d, 34, this);
                chatMenu.a(Strings.ck, button, false, Strings.cj);
            } else
            {
                chatMenu.a.b("");
            }
            GameClient.a(chatMenu);
            return;

        // Reached only through the dialog built in case 33, so chatMenu is set by then; the value
        // of chatMenu.a.h() is forwarded.
        case 34:
            Camera.a().a((byte)0, chatMenu.a.h());
            return;

        case 35:
            if(hoverUnit != null)
            {
                Camera.a().a((byte)6, hoverUnit.cj, hoverUnit.dT, 0, "");
                return;
            }
            break;

        // subMenu is stored so that case 37, sent by btnCharacterMenu, can read its fields later.
        case 36:
            subMenu = GameClient.a(Strings.go, Strings.ei, btnCharacterMenu);
            GameClient.a(subMenu);
            return;

        // Collects h() from every element of subMenu.b. Camera.a().c gets the first two values
        // only when at least two exist, but Strings.ej is shown either way. subMenu must have been
        // set by command 36 first.
        case 37:
            if(subMenu.b != null)
            {
                String values[] = new String[subMenu.b.length];
                for(int i = 0; i < subMenu.b.length; i++)
                    values[i] = subMenu.b[i].h();

                if(values.length >= 2)
                    Camera.a().c(values[0], values[1]);
            }
            GameClient.a(Strings.ej);
            return;

        case 38:
            GameClient.a(Strings.ek, btnInfo, true);
            return;

        case 39:
        {
            Packet menu = new Packet();
            menu.a(GameClient.G.btnSpeed);
            menu.a(GameClient.G.btnSound);
            GameClient.Q.a(menu, 2, Strings.eC);
            return;
        }

        // When Commander.h is anything but 1, a request goes out through Camera and h is reset to
        // 0. When it is 1 and session.eJ exists, the ResultPanel is built from eJ on first use and
        // then reused.
        case 40:
            if(Commander.h != 1)
            {
                Camera.a().a((byte)9, "", 0, (byte)0);
                GameClient.a(Strings.P, true);
                Commander.h = 0;
                return;
            }
            if(session.eJ != null)
            {
                if(GameClient.ac == null)
                    GameClient.ac = new ResultPanel(session.eJ);
                GameClient.ac.a(this);
                return;
            }
            break;

        case 41:
            if(hoverUnit != null)
            {
                Camera.a().a((byte)10, "", hoverUnit.cj, (byte)0);
                return;
            }
            break;

        case 42:
            // Both the hovered unit and its eJ are required, because the request sends eJ.o.
            if(hoverUnit != null && hoverUnit.eJ != null)
            {
                Camera.a().a((byte)11, "", hoverUnit.eJ.o, (byte)0);
                return;
            }
            break;

        case 43:
            // buildMenu reads soundOn, so the toggle's label changes the next time the menu is
            // built.
            soundOn = !soundOn;
            return;

        // arg is the 1 or 0 that buildMenu chose from session.eg.
        case 44:
            Camera.a().e((byte)0, (byte)arg);
            return;

        // arg is the 1 or 0 that buildMenu chose from session.ek.
        case 45:
            Camera.a().e((byte)1, (byte)arg);
            break;

        default:
            break;
        }
    }

    /**
     * Builds the toggle Buttons anew on every call so their labels follow the current flags. The
     * label gets the Strings.aM prefix while a flag is set and the Strings.aL prefix while it is
     * clear; the two summon toggles also get q set when their flag is set. The items go in this
     * order: the Strings.aK button, summon A, summon B, sound, the auto toggle when present, and
     * speed last.
     */
    private Packet buildMenu()
    {
        Packet menu = new Packet();
        btnRetryToggle = new Button(Strings.aL + Strings.bg, 25, this);
        if(Commander.allowSummonB)
        {
            btnRetryToggle.a = Strings.aM + Strings.bg;
            btnRetryToggle.q = true;
        }
        btnSettingsToggle = new Button(Strings.aL + Strings.aJ, 18, this);
        if(Commander.allowSummonA)
        {
            btnSettingsToggle.a = Strings.aM + Strings.aJ;
            btnSettingsToggle.q = true;
        }
        if(soundOn)
            btnSoundToggle.a = Strings.aM + Strings.fE;
        else
            btnSoundToggle.a = Strings.aL + Strings.fE;
        menu.a(new Button(Strings.aK, 19, this));
        menu.a(btnSettingsToggle);
        menu.a(btnRetryToggle);
        menu.a(btnSoundToggle);
        // The speed toggle defaults to label aM and arg 1. A non-zero session.eg switches it to
        // label aL and arg 0, so with eg = 0, pressing it calls Camera.a().e(0, 1).
        btnSpeedToggle = new Button(Strings.aM + Strings.fH, 44, 1, this);
        if(session.eg != 0)
            btnSpeedToggle = new Button(Strings.aL + Strings.fH, 44, 0, this);
        // The auto toggle exists only while Commander.F is zero or more. Its label and arg follow
        // session.ek in the same way the speed toggle follows eg.
        if(Commander.F >= 0)
        {
            btnAutoToggle = new Button(Strings.aM + Strings.fI, 45, 1, this);
            if(session.ek != 0)
                btnAutoToggle = new Button(Strings.aL + Strings.fI, 45, 0, this);
            menu.a(btnAutoToggle);
        }
        menu.a(btnSpeedToggle);
        return menu;
    }

    /**
     * Cases 18 and 25 call this after clearing a flag, so the open menu is replaced with labels
     * that match the new state.
     */
    private void showMenu()
    {
        GameClient.P.a(buildMenu());
    }

    /**
     * Stops the session's movement before building the list in a fixed order. btnItems is added
     * only while Commander.S.a() is positive, and btnRank only while session.eJ exists, the same
     * conditions cases 10 and 40 rely on.
     */
    public final Packet getCharacterButtons()
    {
        session.stopMoving();
        Packet menu = new Packet();
        menu.a(btnCharacter);
        menu.a(btnMission);
        menu.a(btnEvent);
        menu.a(btnMissionMenu);
        if(Commander.S.a() > 0)
            menu.a(btnItems);
        if(session.eJ != null)
            menu.a(btnRank);
        menu.a(btnSkillA);
        menu.a(btnShop);
        menu.a(btnChat);
        menu.a(btnTypeTouch);
        return menu;
    }

    /**
     * Paints the world in a fixed order, with later calls drawn over earlier ones: layers 0 and 1,
     * GameClient.H, particles, the first group of traps, layer 2, monsters with t_2 of -1, units
     * merged with layer 3, the other traps, AppState.a particles, the remaining monsters,
     * messages, layers 4 and 5, target markers and dN overlays, and then the HUD. The whole world
     * part depends on AppState.A; without it, only AppState.w == 5 draws ScrollScene.
     */
    public final void drawScene(Graphics g)
    {
        shakeX = 0;
        shakeY = 0;
        // AppState.s counts down once per frame while positive. Above 100, only shakeY gets
        // MathUtil.f(3); reaching 101 resets it to 0, and the decrement then leaves -1, which ends
        // the shake. From 1 to 100, both axes are offset. For example, s = 103 shakes on three
        // frames (103, 102, 101) and then stops.
        if(AppState.s > 0)
        {
            if(AppState.s > 100)
            {
                shakeY = MathUtil.f(3);
                if(AppState.s == 101)
                    AppState.s = 0;
            } else
            {
                shakeY = MathUtil.f(3);
                shakeX = MathUtil.b(0, 2);
            }
            AppState.s--;
        }
        g.a(shakeX, shakeY);
        g.a(-BaseScreen.cf.a, -BaseScreen.cf.b);
        if(AppState.A)
        {
            if(GameClient.L != null)
                GameClient.L.a(g);
            for(int i = 0; i < heroes.a(); i++)
            {
                BuffEntry buff = (BuffEntry)heroes.a(i);
                buff.a(g, BaseScreen.cf.a);
            }

            drawLayer(g, 0);
            drawLayer(g, 1);
            GameClient.H.a(g);
            if(GameClient.L != null)
                GameClient.L.b(g);
            if(bottomLayer != null)
                bottomLayer.b(g);
            // Only particles with o == 0, which is what spawnSprite sets, are drawn here, using
            // frame q * 3 + m. q is the side that spawnSprite stored, and update() moves m from 0
            // to 1 to 2 as the particle ages. For example, side 1 at m = 2 uses frame 5.
            for(int j = 0; j < allies.a(); j++)
            {
                Particle particle = (Particle)allies.a(j);
                if(particle.o == 0)
                    BaseHandler.bK.a((particle.q * 3) + particle.m, particle.a, particle.b, particle.j, 3, g);
            }

            Hud.g(g);
            // Traps are split into two passes. Those with b set and h == -1 are drawn here,
            // beneath the units; those with b set and any other h are drawn after the units.
            for(int k = 0; k < traps.a(); k++)
            {
                Actor actor = (Actor)traps.a(k);
                if(!actor.b || actor.h != -1)
                    continue;
                actor.a(g);
                actor.b(g);
                actor.d(g);
            }

            drawLayer(g, 2);
            // Monsters are split by t_2: those at -1 are drawn before the units and those at 0 or
            // more after them. Entries with v or w set are skipped in both passes.
            for(int l = 0; l < monsters.a(); l++)
            {
                Actor2 monster = (Actor2)monsters.a(l);
                if(monster != null && monster.t_2 == -1 && !monster.v && !monster.w)
                    monster.a(g);
            }

            MathUtil.a(units);
            // Interleave units and layer-3 cells in depth order
            unitIndex = 0;
            cellIndex = 0;
            dummyUnit.cz = 10000;
            fallbackCell.cz = 10000;
            while(unitIndex < units.a() || cellIndex < AppState.b[3].a())
                try
                {
                    currentUnit = dummyUnit;
                    currentCell = fallbackCell;
                    if(unitIndex < units.a())
                        currentUnit = (Unit)units.a(unitIndex);
                    if(cellIndex < AppState.b[3].a())
                        currentCell = (Cell)AppState.b[3].a(cellIndex);
                    // A null cell fails this test, so it is skipped together with the unit drawn
                    // in the same step.
                    if(currentCell != null && currentUnit.cz + currentUnit.cL >= currentCell.cz + AppState.q)
                    {
                        // Each index is advanced before its draw call, so an exception caught
                        // below still lets the loop move on rather than retry the same entry.
                        cellIndex++;
                        currentCell.a(g);
                        continue;
                    }
                    unitIndex++;
                    if(currentCell == null)
                        cellIndex++;
                    currentUnit.a(g);
                }
                catch(Exception exception) { }

            for(int j1 = 0; j1 < traps.a(); j1++)
            {
                Actor actor = (Actor)traps.a(j1);
                if(!actor.b || actor.h == -1)
                    continue;
                actor.a(g);
                actor.b(g);
                actor.d(g);
            }

            if(topLayer != null)
                topLayer.a(g);
            // Each AppState.a particle shifts by d and e for each step of GameClient.x % 6, so its
            // drawing repeats a six-frame cycle. For example, at x % 6 == 4 the sprite sits 4 * d
            // from particle.a.
            for(int k1 = 0; k1 < AppState.a.a(); k1++)
            {
                Particle particle = (Particle)AppState.a.a(k1);
                g.a(BaseHandler.aE, 0, 0, 12, 16, AppState.f[particle.j], particle.a + ((GameClient.x % 6) * particle.d), particle.b + ((GameClient.x % 6) * particle.e), 3);
                BaseHandler.a(g, particle.r, particle.f + ((GameClient.x % 6) * particle.d), particle.g + ((GameClient.x % 6) * particle.e), particle.k);
            }

            for(int l2 = 0; l2 < monsters.a(); l2++)
            {
                Actor2 monster = (Actor2)monsters.a(l2);
                if(monster != null && monster.t_2 >= 0 && !monster.v && !monster.w)
                    monster.a(g);
            }

            for(int i3 = 0; i3 < messages.a(); i3++)
            {
                Actor2 message = (Actor2)messages.a(i3);
                if(message != null && !message.v && !message.w)
                    message.a(g);
            }

            drawLayer(g, 4);
            drawLayer(g, 5);
            // Target markers appear only in mode 0 and while kind 1 is not locked. A dT of 0 or 2
            // draws a(g, dV, 1); a dT of 0 or 1 with du other than 4 draws e(g); so dT 0 can get
            // both.
            if(!isLocked((byte)1) && target != null && mode == 0)
            {
                if(target.dT == 0 || target.dT == 2)
                    target.a(g, target.dV, 1);
                if(target.du != 4 && (target.dT == 0 || target.dT == 1))
                    target.e(g);
            }
            // Each unit's dN is drawn when present, except the session's while Commander.b is set.
            if(!isLocked((byte)2))
            {
                for(int j2 = 0; j2 < units.a(); j2++)
                {
                    Unit unit = (Unit)units.a(j2);
                    if((unit != session || !Commander.b) && unit.dN != null)
                        unit.dN.a(g);
                }

            }
            Hud.a(g, true);
            // HUD drawing happens only while this screen is GameClient.D, and GameClient.a(g) runs
            // in both the mode 0 and the other-mode branch before the shared part.
            if(GameClient.D == this)
            {
                if(mode == 0)
                {
                    if(AppState.w != 3 && !isLocked((byte)1))
                        Hud.c(g);
                    GameClient.a(g);
                    if(GameClient.D == GameClient.G && AppState.w != 3 && !isLocked((byte)1) && !GameClient.P.a && GameClient.E == null && GameClient.F == null)
                    {
                        Hud.a(g, 0, 0);
                        unitHud.a(g);
                    }
                    // When AppState.w is 3, the bar from AppState.t and AppState.u and the
                    // Commander.B text replace the usual Hud.d and status line.
                    if(AppState.w == 3)
                    {
                        Hud.a(g, AppState.t, AppState.u, Config.ah - 47, Config.ag / 8, 100, 12, 15);
                        TextRenderer.c.a(g, Commander.B, Config.ah, Config.ag / 8 - 10, 2);
                    } else
                    if(!isLocked((byte)1))
                    {
                        Hud.d(g);
                        boolean flag = true;
                        if(GameClient.l)
                            flag = false;
                        Hud.a(g, 3, 3 + waveTicks, flag, TextRenderer.j);
                    }
                } else
                if(GameClient.D == GameClient.G && !GameClient.P.a && GameClient.E == null)
                {
                    GameClient.a(g);
                    Hud.b(g);
                    if(GameClient.m)
                        drawSuper(g);
                }
                GameClient.a(g);
                if(!isLocked((byte)1))
                    unitHud.h(g);
                // With none of GameClient.E, GameClient.F or GameClient.P.a active, one of two
                // inherited draw methods runs, chosen by GameClient.m.
                if(GameClient.E == null && GameClient.F == null && !GameClient.P.a)
                    if(GameClient.m)
                        g(g);
                    else
                        h(g);
                Hud.i(g);
                Hud.a(g, Config.ah - Hud.D / 2, 0 + waveTicks, false);
                if(!isLocked((byte)1))
                {
                    // Each BuffEntry panel is aligned to the right edge: left = Config.af - b - 2,
                    // and top is shifted by waveTicks. The icon cycles through three frames every
                    // three ticks, from 12 when a == 0 and from 15 otherwise. Two bars 44 wide sit
                    // 13 and 18 below the top, centred by (b - 44) / 2. For example, b = 60 with
                    // Config.af = 240 gives left 178 and bars at x 186.
                    for(int l3 = 0; l3 < heroes.a(); l3++)
                    {
                        BuffEntry buff = (BuffEntry)heroes.a(l3);
                        int top = buff.c + waveTicks;
                        int left = Config.af - buff.b - 2;
                        int nameWidth = TextRenderer.c.a(buff.i_2);
                        BaseHandler.c(g, left, top - 1, buff.b, 26);
                        if(buff.a == 0)
                            BaseHandler.bv_2.a(12 + ((GameClient.x / 3) % 3), (left + (buff.b / 2) - (nameWidth / 2)) - 4, top + 6, 0, 3, g);
                        else
                            BaseHandler.bv_2.a(15 + ((GameClient.x / 3) % 3), (left + (buff.b / 2) - (nameWidth / 2)) - 4, top + 6, 0, 3, g);
                        BaseHandler.a(g, buff.i_2, left + (buff.b / 2) + 6, top, 2);
                        top += 13;
                        Hud.a(g, (byte)1, buff.d, buff.e_3, left + ((buff.b - 44) / 2), top, 10, 4, 44, -1, false, 0, false);
                        top += 5;
                        Hud.a(g, (byte)2, buff.f, buff.g, left + ((buff.b - 44) / 2), top, 10, 4, 44, -1, false, 0, false);
                    }

                }
            }
        } else
        if(AppState.w == 5)
            ScrollScene.a(g);
    }

    /**
     * Draws only the cells in AppState.b[i] whose e() is true. It leaves the static currentCell
     * pointing at the last entry visited.
     */
    private static void drawLayer(Graphics g, int i)
    {
        for(int j = 0; j < AppState.b[i].a(); j++)
        {
            currentCell = (Cell)AppState.b[i].a(j);
            if(currentCell.e())
                currentCell.a(g);
        }

    }

    /**
     * Advances the battle one tick in this order: buffs and HUD state, layer-3 cells, units, the
     * spawn queue, monsters and messages, the camera, target cleanup, moving effects into
     * monsters, particles, traps, then the timed wave events. The first block treats GameClient.r
     * as milliseconds; Camera.a().k() runs at most once per 30-second check and only while
     * Commander.flagD is false. Because flagD is then set, it does not repeat until something
     * clears the flag.
     */
    public final void update()
    {
        if((GameClient.r - lastSaveTime) / 1000L >= 30L)
        {
            lastSaveTime = GameClient.r;
            if(!Commander.flagD)
            {
                Camera.a().k();
                Commander.flagD = true;
            }
        }
        if(AppState.A)
        {
            for(int i = 0; i < heroes.a(); i++)
            {
                BuffEntry buff = (BuffEntry)heroes.a(i);
                buff.a();
            }

            if(Hud.Q > -5)
                Hud.n();
            if(GameClient.L != null)
            {
                GameClient.L.b();
                GameClient.L.a();
            }
            for(int j = 0; j < AppState.b[3].a(); j++)
            {
                Cell cell = (Cell)AppState.b[3].a(j);
                if(cell.a == 1)
                    cell.a_();
            }

            // A unit flagged eu stays in the list, and keeps updating, while dC counts down. Once
            // dC is 0 or below, or the entry is null, it is removed and k steps back so the next
            // entry is not skipped. For example, eu with dC = 2 gets two more updates and is
            // removed on the third frame. cK stores the same cz + cL sum used by the depth merge.
            for(int k = 0; k < units.a(); k++)
            {
                Unit unit = (Unit)units.a(k);
                if(unit == null || unit.eu)
                {
                    // removed units linger for dC more frames
                    if(unit == null || unit.dC <= 0)
                    {
                        units.b(k);
                        k--;
                        continue;
                    }
                    unit.dC--;
                }
                unit.a_();
                unit.cK = unit.cz + unit.cL;
            }

            // Empties spawnQueue from the front. When no unit matches (b, a), kind 1 creates a
            // Monster and kinds 0 and 2 create an Npc; any other kind is dropped. A match on the
            // session only stores c and d in cN and cO and sets Commander.pendingMove. Any other
            // match gets them in cP and cQ, unless du is 2 or 4 or dO is set.
            while(spawnQueue.a() > 0)
            {
                Spawn spawn = (Spawn)spawnQueue.a(0);
                Unit existing;
                if((existing = Unit.a((int)spawn.b, spawn.a)) == null)
                {
                    if(spawn.a == 1)
                    {
                        Unit monster = new Monster(spawn.b, spawn.c, spawn.d);
                        units.a(monster);
                        Camera.a().c(spawn.b);
                        monster.el = GameClient.r;
                    } else
                    if(spawn.a == 0 || spawn.a == 2)
                    {
                        Unit npc = new Npc(spawn.b, spawn.a, "", spawn.c, spawn.d);
                        // dv is 0 when MathUtil.e(2) returns 0 and 2 otherwise.
                        npc.dv = MathUtil.e(2) == 0 ? 0 : 2;
                        units.a(npc);
                        Camera.a().b(spawn.b);
                        npc.el = GameClient.r;
                    }
                } else
                if(existing == session)
                {
                    existing.cN = spawn.c;
                    existing.cO = spawn.d;
                    Commander.pendingMove = true;
                } else
                if(existing.du != 2 && existing.du != 4 && existing.dO == null)
                {
                    // A negative dd_2 is replaced from the frame counter; with a non-negative
                    // GameClient.x this gives 1 to 10.
                    if(existing.dd_2 < 0)
                        existing.dd_2 = (GameClient.x % 10) + 1;
                    existing.cP = spawn.c;
                    existing.cQ = spawn.d;
                }
                spawnQueue.b(0);
            }
            // aliveCount counts the monsters with neither v nor w set; canSpawn reads it on the
            // following calls. Entries with v are removed with an index step back; entries with w
            // stay but are not updated.
            aliveCount = 0;
            for(int l = 0; l < monsters.a(); l++)
            {
                Actor2 monster = (Actor2)monsters.a(l);
                if(monster == null || monster.v)
                {
                    monsters.b(l);
                    l--;
                } else
                if(!monster.w)
                {
                    aliveCount++;
                    monster.a();
                }
            }

            for(int i1 = 0; i1 < messages.a(); i1++)
            {
                Actor2 message = (Actor2)messages.a(i1);
                if(message == null || message.v)
                {
                    messages.b(i1);
                    i1--;
                } else
                if(!message.w)
                    message.a();
            }

            if(shakeTicks > 0)
                shakeTicks--;
            // Camera choice: while dragging, follow the anchor minus the pan offset. In mode 0
            // without cursorLocked, centre on the session, or, while shakeTicks is positive and
            // other units exist, on the first unit that is not the session. Outside mode 0, centre
            // on selected or pan. Centring puts the unit Config.af / 2 from the left and
            // (Config.ag / 3) * 2 below the top, for example 212 when ag is 320; AppState.w == 7
            // uses (ag / 5) * 4, which is 256.
            if(dragging)
            {
                BaseScreen.cf.a(anchorX - dragX, anchorY - dragY, isSpeedMode());
            } else
            if(mode == 0)
            {
                if(!cursorLocked)
                {
                    boolean flag = false;
                    if(shakeTicks > 0 && units.a() > 1)
                    {
                        for(int j1 = 0; j1 < units.a(); j1++)
                        {
                            Unit unit = (Unit)units.a(j1);
                            if(unit == session)
                                continue;
                            BaseScreen.cf.a(unit.cy - (Config.af / 2), unit.cz - ((Config.ag / 3) << 1));
                            flag = true;
                            break;
                        }

                    }
                    if(!flag)
                        if(AppState.w == 7)
                        {
                            BaseScreen.cf.a(session.cy - (Config.af / 2), session.cz - ((Config.ag / 5) << 2));
                        } else
                        {
                            BaseScreen.cf.a(session.cy - (Config.af / 2), session.cz - ((Config.ag / 3) << 1));
                        }
                }
            } else
            if(selected == null)
            {
                BaseScreen.cf.a(anchorX - dragX, anchorY - dragY, isSpeedMode());
            } else
            {
                BaseScreen.cf.a(selected.cy - (Config.af / 2), selected.cz - ((Config.ag / 3) << 1));
            }
            BaseScreen.cf.a();
            // A target whose G() turns true is dropped along with the inherited aA.
            if(target != null && target.G())
            {
                target = null;
                aA = null;
            }
            // Takes effects from index 0 exactly k1 times, where k1 is the count read first. Each
            // effect whose b() is true moves into monsters at countAlive's index, which keeps
            // entries marked w at the tail; the rest are dropped.
            int k1 = effects.a();
            for(int i2 = 0; i2 < k1; i2++)
            {
                Actor2 effect = (Actor2)effects.a(0);
                if(effect.b())
                {
                    int k2;
                    if((k2 = countAlive(monsters)) == monsters.a())
                        monsters.a(effect);
                    else
                        monsters.a(effect, k2);
                }
                effects.b(0);
            }

            Hud.k();
            Hud.l();
            Hud.m();
            if(topLayer != null)
                topLayer.b();
            if(bottomLayer != null)
                bottomLayer.a();
            // k counts frames for every particle. For o == 0, m becomes 1 at k = (l / 6) * 4 and 2
            // at (l / 6) * 5. Removal comes when k reaches l while more than 20 particles exist,
            // when k passes l + l / 2, or when k reaches 100. For example, l = 18 gives m = 1 at
            // 12 and m = 2 at 15, with removal at 18 when crowded and at 28 otherwise.
            for(int l1 = 0; l1 < allies.a(); l1++)
            {
                Particle particle = (Particle)allies.a(l1);
                particle.k++;
                if(particle.o == 0)
                {
                    if(particle.k == (particle.l / 6) << 2)
                        particle.m = 1;
                    if(particle.k == (particle.l / 6) * 5)
                        particle.m = 2;
                    if((particle.k >= particle.l && allies.a() > 20) || particle.k > particle.l + (particle.l / 2) || particle.k >= 100)
                    {
                        allies.c(particle);
                        l1--;
                    }
                }
            }

            for(int i3 = 0; i3 < traps.a(); i3++)
            {
                Actor actor = (Actor)traps.a(i3);
                actor.a();
                actor.b();
            }

            // Within each 2000-frame cycle of GameClient.x, sendWaveEvent gets 1 at 0, 2 at 500, 3
            // at 1500 and 4 at 1999.
            int j3;
            if((j3 = GameClient.x % 2000) == 0)
                sendWaveEvent(1);
            if(j3 == 500)
                sendWaveEvent(2);
            if(j3 == 1500)
                sendWaveEvent(3);
            if(j3 == 1999)
                sendWaveEvent(4);
        } else
        if(AppState.w == 5)
            ScrollScene.a();
    }

    /**
     * Returns false once aliveCount passes 20 while GameClient.a is set, or passes 100 in any
     * case. For example, 21 alive blocks spawning only when GameClient.a is true. aliveCount comes
     * from the latest update, not the current list.
     */
    private static boolean canSpawn()
    {
        if((GameClient.a && aliveCount > 20) || aliveCount > 100)
            return false;
        else
            return true;
    }

    /**
     * Selects by i. 0 or 1 handles one group of Display2 entries and turns every monster with w
     * into v, so update() removes it. 2 handles a second group plus CharPart.a with 120. 3 handles
     * a third group and does the same w-to-v marking for messages. 4 handles a fourth group. Other
     * values reach only the System.gc() that ends every call.
     */
    public static void sendWaveEvent(int i)
    {
        if(i == 0 || i == 1)
        {
            Display2.a(Display2.a, 60, false);
            Display2.a(Display2.i, 60, false);
            Display2.a(Display2.j, 60, false);
            for(int j = 0; j < monsters.a(); j++)
            {
                Actor2 monster = (Actor2)monsters.a(j);
                if(monster.w)
                    monster.v = true;
            }

        } else
        if(i != 0 && i != 2)
        {
            if(i == 0 || i == 3)
            {
                Display2.a(Display2.f, 60, false);
                Display2.a(Display2.m, 60, false);
                Display2.a(Display2.c, 60, false);
                Display2.a(Display2.h, 60, false);
                for(int k = 0; k < messages.a(); k++)
                {
                    Actor2 message = (Actor2)messages.a(k);
                    if(message.w)
                        message.v = true;
                }

            } else
            if(i == 0 || i == 4)
            {
                Display2.a(Display2.p, 60, false);
                Display2.a(Display2.o, 60, false);
                Display2.a(Display2.k, 60, false);
                Display2.a(Display2.n, 60, false);
            }
        } else
        {
            Display2.a(Display2.d, 60, false);
            Display2.a(Display2.b, 60, false);
            CharPart.a(CharPart.a, 120);
            Display2.a(Display2.l, 60, false);
        }
        System.gc();
    }

    /**
     * In mode 0, input goes to session.g(). Otherwise at most one direction acts per frame,
     * checked in the order 0, 2, 1, 3, and moves the pan offset by 10. The first press overwrites
     * that step, because it records the camera position as the anchor and zeroes the offset, so
     * movement starts on the second press. Later presses keep anchor - offset between 0 and cf.e
     * or cf.f. For example, with anchorX 30, a dragX that would reach 40 is held at 30.
     */
    public final void handleInput()
    {
        if(mode == 0)
        {
            if(session != null)
                session.g();
        } else
        {
            boolean flag = false;
            if(GameClient.c(0))
            {
                dragX += 10;
                flag = true;
            } else
            if(GameClient.c(2))
            {
                dragX -= 10;
                flag = true;
            } else
            if(GameClient.c(1))
            {
                dragY += 10;
                flag = true;
            } else
            if(GameClient.c(3))
            {
                dragY -= 10;
                flag = true;
            }
            if(flag)
            {
                dragTimer = 40;
                if(!dragging)
                {
                    anchorX = BaseScreen.cf.a;
                    anchorY = BaseScreen.cf.b;
                    dragX = 0;
                    dragY = 0;
                    dragging = true;
                } else
                {
                    if(anchorX - dragX <= 0)
                        dragX = anchorX;
                    if(anchorX - dragX >= BaseScreen.cf.e)
                        dragX = anchorX - BaseScreen.cf.e;
                    if(anchorY - dragY <= 0)
                        dragY = anchorY;
                    if(anchorY - dragY >= BaseScreen.cf.f)
                        dragY = anchorY - BaseScreen.cf.f;
                }
            }
        }
        super.handleInput();
    }

    /**
     * The unitHud step runs only while GameClient.D is GameClient.G: c() in mode 0 and d()
     * otherwise.
     */
    public final void draw()
    {
        super.draw();
        if(AppState.A)
        {
            if(GameClient.D == GameClient.G)
                if(mode == 0)
                    unitHud.c();
                else
                    unitHud.d();
        } else
        if(AppState.w == 5)
            ScrollScene.b();
    }

    /**
     * Units are never removed here; update() removes them once eu is set and dC has run out.
     */
    public static void addUnit(Unit unit)
    {
        units.a(unit);
    }

    public static Cell makeCell(String s, String s1)
    {
        TextCell cell = new TextCell(s1);
        return cell;
    }

    /**
     * Flags every unit other than the session for delayed removal, except those with dT 10 whose
     * cl equals the session's cj. traps.b() then runs.
     */
    public static void removeEnemies()
    {
        for(int i = 0; i < units.a(); i++)
        {
            Unit unit = (Unit)units.a(i);
            if(unit != session && (unit.dT != 10 || unit.cl != session.cj))
                unit.eu = true;
        }

        traps.b();
    }

    /**
     * Returns the index of the first entry with w set and v clear, or the list size when there is
     * none. For example, [live, live, w, w] gives 2. Callers insert at this index so that new
     * entries land before the w ones.
     */
    public static int countAlive(Packet packet)
    {
        int i = packet.a();
        for(int j = 0; j < packet.a(); j++)
        {
            Actor2 monster = (Actor2)packet.a(j);
            if(monster.w && !monster.v)
                return j;
        }

        return i;
    }

    /**
     * Effects owned by the session are always queued; effects with any other owner are dropped
     * while canSpawn() is false. Queued effects wait in effects until update() moves them into
     * monsters or drops them.
     */
    public static void addEffect(short id, int variant, int x, int y, int extra, byte flags, Unit owner)
    {
        if(owner != session && !canSpawn())
            return;
        Monster2 effect = new Monster2(id, (byte)variant, x, y, extra, flags, owner);
        effects.a(effect);
    }

    public static void addSimpleEffect(short id, int variant, int x, int y, byte flags, Unit owner)
    {
        if(owner != session && !canSpawn())
            return;
        Monster2 effect = new Monster2(id, (byte)variant, x, y, flags, owner);
        effects.a(effect);
    }

    public static void addEffectWithDuration(short id, int variant, int x, int y, int extra, int duration, byte flags, Unit owner)
    {
        if(owner != session && !canSpawn())
            return;
        Monster2 effect = new Monster2(id, (byte)0, x, y, extra, duration, flags, owner);
        effects.a(effect);
    }

    public static void addShortEffect(short id, int variant, int x, int y, short extra, byte flags, byte layer, Unit owner)
    {
        if(owner != session && !canSpawn())
            return;
        Monster2 effect = new Monster2(id, (byte)variant, x, y, extra, flags, layer, owner, 0);
        effects.a(effect);
    }

    /**
     * delay is passed as the last Monster2 value, where addShortEffect passes 0.
     */
    public static void addShortEffectWithExtra(short id, int variant, int x, int y, short extra, byte flags, byte layer, Unit owner, int delay)
    {
        if(owner != session && !canSpawn())
            return;
        Monster2 effect = new Monster2(id, (byte)0, x, y, extra, flags, layer, owner, delay);
        effects.a(effect);
    }

    /**
     * Bullets skip the canSpawn() check that the add*Effect methods apply.
     */
    public static void addBulletWithGroup(ObjectId object, Unit owner, Packet group)
    {
        BossAi bullet = new BossAi(object.a, 0, owner, group);
        effects.a(bullet);
    }

    public static void addBullet(ObjectId object, Unit owner)
    {
        BossAi bullet = new BossAi(object, owner, object.i, object.j, object.l);
        effects.a(bullet);
    }

    /**
     * Inserting at countAlive's index keeps messages marked w at the tail; the message is appended
     * when there are none.
     */
    public static void addMessage(String text, int x, int y, byte style)
    {
        Message message = new Message(text, x, y, style);
        int index;
        if((index = countAlive(messages)) == messages.a())
            messages.a(message);
        else
            messages.a(message, index);
    }

    public static void addAnimatedMessage(String text, int x, int y, byte style, Animation animation, int frames)
    {
        Message message = new Message(text, x, y, style, animation, frames);
        int index;
        if((index = countAlive(messages)) == messages.a())
            messages.a(message);
        else
            messages.a(message, index);
    }

    public static void addEvent(int value, int x, int y, byte style)
    {
        Message message = new Message(value, x, y, style);
        int index;
        if((index = countAlive(messages)) == messages.a())
            messages.a(message);
        else
            messages.a(message, index);
    }

    /**
     * Returns a Monster2 built with a null owner, without queuing it and without the canSpawn()
     * check.
     */
    public static Actor2 createEffect(short id, int variant, int x, int y, byte flags, Unit owner)
    {
        Monster2 effect = new Monster2(id, (byte)0, x, y, flags, null);
        return effect;
    }

    public static Actor2 createTimedEffect(short id, int variant, int x, int y, int extra, int duration)
    {
        Monster2 effect = new Monster2(id, (byte)0, x, y, extra, duration, (byte)0, null);
        return effect;
    }

    /**
     * Any mode change cancels a drag. Leaving mode 0 sets autoPlay, clears selected and aA, puts
     * btnReturn and btnStatus in the corner slots, centres on the session, then takes cf.c and
     * cf.d as the pan anchor. Setting mode 0 leaves those slots and autoPlay as they were.
     */
    public final void setMode(byte newMode)
    {
        mode = newMode;
        dragging = false;
        dragX = 0;
        dragY = 0;
        if(mode != 0)
        {
            autoPlay = true;
            selected = null;
            aA = null;
            ay_2 = btnReturn;
            az = btnStatus;
            BaseScreen.cf.a(session.cy - (Config.af / 2), session.cz - ((Config.ag / 3) << 1));
            anchorX = BaseScreen.cf.c;
            anchorY = BaseScreen.cf.d;
        }
    }

    /**
     * While cursorLocked is true, update() in mode 0 stops re-centring the camera.
     */
    public static void setShaking(boolean flag)
    {
        cursorLocked = flag;
    }

    /**
     * Skipped when GameClient.a is set or more than 100 particles exist. Each axis gets
     * MathUtil.f(2) added. The lifetime l comes from MathUtil.c(15, 25) while fewer than 50
     * particles exist and from MathUtil.c(8, 15) otherwise. side % 2 picks the frame row that
     * drawScene uses.
     */
    public static void spawnSprite(byte kind, int x, int y, int color, byte side)
    {
        if(GameClient.a || allies.a() > 100)
            return;
        Particle particle = new Particle(x + MathUtil.f(2), y + MathUtil.f(2));
        particle.o = 0;
        particle.q = side % 2;
        if(allies.a() < 50)
            particle.l = MathUtil.c(15, 25);
        else
            particle.l = MathUtil.c(8, 15);
        particle.j = color;
        allies.a(particle);
    }

    public static void queueTarget(int i, int j)
    {
        Controls controls = new Controls(i, j);
        eventQueue.a(controls);
    }

    public static void sendText(String s)
    {
        Camera.a().b(s);
    }

    /**
     * Case 15 uses this with the hovered unit's ce_2. The text is passed to GameClient.V, recorded
     * via Mail.addOrUpdate, and then V is shown over GameClient.G.
     */
    public static void showText(String s)
    {
        GameClient.V.a(s, "", "", (byte)0, true);
        Mail.addOrUpdate(-1, (byte)2, s, "", 0);
        GameClient.V.a(GameClient.G);
    }

    /**
     * forceLock locks every kind. Otherwise kind 0 follows allowItems, kind 1 follows allowMagic
     * and kind 2 follows allowSkill, and any other kind is never locked. drawScene checks kind 1
     * for target and HUD pieces and kind 2 for unit dN overlays.
     */
    public static boolean isLocked(byte kind)
    {
        if(forceLock)
            return true;
        if(kind == 0 && !allowItems)
            return true;
        if(kind == 1 && !allowMagic)
            return true;
        return kind == 2 && !allowSkill;
    }

    /**
     * The result is passed to cf.a while panning from the drag anchor.
     */
    private static boolean isSpeedMode()
    {
        if(GameClient.H.g == 100 || GameClient.H.g == 101)
            return true;
        else
            return false;
    }

    private void drawSuper(Graphics g)
    {
        super.g(g);
    }

    /**
     * Static.regClass(82) runs before cinitclone(), and the shared lists exist once the class is
     * initialised.
     */
    static 
    {
        Static.regClass(82);
        cinitclone();
    }

    /**
     * Effects owned by the session bypass canSpawn(), and the camera follows it in mode 0.
     */
    public static Commander session;
    public static Unit target;
    /**
     * Read by many commands as the unit to act on; nothing in this class assigns it, and those
     * cases do nothing while it is null.
     */
    public static Unit hoverUnit;
    /**
     * Removal is delayed: update() removes units only after eu is set and dC has counted down.
     */
    public static Packet units;
    /**
     * Staging list that update() empties every tick.
     */
    public static Packet effects;
    /**
     * Ordered so that entries with w set and v clear stay after the others; inserts use
     * countAlive.
     */
    public static Packet monsters;
    public static Packet messages;
    public static Packet traps;
    /**
     * Emptied completely on every update.
     */
    public static Packet spawnQueue;
    private int unitIndex;
    private int cellIndex;
    private Unit currentUnit;
    /**
     * Used in the depth merge once units run out; its cz is reset to 10000 each frame.
     */
    private Unit dummyUnit = new Unit();
    public static Cell currentCell;
    public static Cell fallbackCell;
    public static Hud unitHud;
    public Button btnSettings;
    public Button btnRetry;
    public Button btnQuit;
    public Button btnPause;
    public Button btnHome;
    public Button btnSpeed;
    public Button btnSound;
    public Button btnItems;
    public Button btnRanking;
    public Button btnTypeTouch;
    public Button btnMap;
    public Button btnSkillA;
    public Button btnSkillB;
    public Button btnShop;
    public Button btnHelp;
    public Button btnUpgrade;
    public Button btnCharacter;
    public Button btnMission;
    public Button btnEvent;
    public Button btnTouchMode;
    public Button btnGuild;
    public Button btnBack;
    public Button btnMenu;
    public Button btnReturn;
    public Button btnStatus;
    public Button btnInfo;
    public Button btnChat;
    public Button btnNotice;
    public Button btnCombined;
    private Button btnCharacterMenu;
    private Button btnMissionMenu;
    public Button btnRank;
    public Button btnFriend;
    public Button btnMail;
    private Button btnSoundToggle;
    private Button btnSettingsToggle;
    private Button btnRetryToggle;
    private Button btnSpeedToggle;
    private Button btnAutoToggle;
    public static Button btnDialogBox;
    /**
     * Holds the count of new mail, as set by resetKillCount.
     */
    public static int killCount;
    public static boolean dragging;
    public static boolean cursorLocked;
    /**
     * dragX and dragY are the pan offset subtracted from the anchor.
     */
    public static int dragX;
    public static int dragY;
    /**
     * Camera position recorded when a pan starts, or taken from cf.c and cf.d in setMode.
     */
    public static int anchorX;
    public static int anchorY;
    public static int dragTimer;
    /**
     * topLayer is drawn after the second trap pass; bottomLayer is drawn before the particles.
     */
    public static Point topLayer;
    public static Point bottomLayer;
    /**
     * 0 follows the session; any other value gives the free camera.
     */
    public static byte mode;
    /**
     * When set outside mode 0, update() centres the camera on this unit.
     */
    public static Unit selected;
    public static boolean autoPlay;
    public static boolean hasBoss;
    private TextDialog subMenu;
    private TextDialog chatMenu;
    public static Packet eventQueue;
    public static int phase;
    /**
     * While positive in mode 0, the camera centres on the first unit that is not the session;
     * update() decrements it each tick.
     */
    public static int shakeTicks;
    /**
     * Vertical offset added to the status line and the buff panels.
     */
    public static int waveTicks;
    public static Packet heroes;
    public static boolean canSkip;
    public static boolean paused;
    public static boolean soundOn;
    public static boolean allowMagic;
    public static boolean allowSkill;
    public static boolean forceLock;
    public static boolean allowItems;
    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagE;
    public static byte touchMode;
    public static int shakeX;
    public static int shakeY;
    private Packet pendingSprites = new Packet();
    private int frameOffset = Config.ag / 6;
    private long lastSaveTime = 0L;
    /**
     * Counts the monsters with neither v nor w set after the latest update; read by canSpawn.
     */
    public static int aliveCount;
    /**
     * Particles from spawnSprite; that method stops adding at 100, and update() ages and removes
     * them.
     */
    public static Packet allies;

}
