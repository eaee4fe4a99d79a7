/*
 * Steers a map actor around blocked tiles, picks random roam targets or sends commands about
 * nearby side-1 actors, and runs four scripted states that move it toward or away from the Fighter
 * in GameScreen.traps whose typeId matches its actorId. setState sets up a state (goal, home,
 * carried fighter, hitbox) and clears the counters. updateState then advances it each tick using
 * subState, step and waitTicks, and checkTimeout drops it once stateTicks passes 120. stepTile
 * adjusts dx/dy against the map, or against other fighters in mode 4, before a move. The fighter
 * field and GameScreen.traps trade the same Fighter: the scripted states take it out of that list
 * and put it back.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public class Enemy extends Actor {
    /**
     * Filled by cinitclone from the static initializer; six rows of three two-element pairs.
     */
    public static short[][][] shapeTable;
    
    public int pauseTicks;
    /**
     * Counts think() calls that did not pick a roam target; past 80 it resets and an emit is
     * tried.
     */
    private int idleTicks;
    /**
     * Index into ids for the next emit, wrapping to 0 at ids.length so each entry is used in turn.
     */
    private int sendIndex;
    
    public int spawnCount;
    public int lastX, lastY;
    
    public EntityList events;
    public EntityList queue;
    
    /**
     * Ticks since the last setState; updateState increments it and checkTimeout reads it.
     */
    private int stateTicks;
    
    static {
        // Runs once when the class loads: registers with Static, then fills shapeTable.
        Static.regClass(71);
        cinitclone();
    }
    
    /**
     * Each call builds a new array, so any reference held to the previous table keeps the old
     * contents.
     */
    public static void cinitclone() {
        shapeTable = new short[][][] { { { 4, 11 }, { 16, 10 }, { 24, 10 } }, { { 9, 9 }, { 16, 7 }, { 23, 8 } },
            { { 11, 9 }, { 20, 8 }, { 16, 7 } }, { { 7, 9 }, { 15, 13 }, { 24, 10 } }, { { 11, 11 }, { 16, 9 }, { 21, 12 } },
            { { 10, 11 }, { 17, 10 }, { 23, 12 } } };
    }
    
    public Enemy() {
        super();
        pauseTicks = 0;
        spawnCount = 0;
        events = new EntityList();
        queue = new EntityList();
    }
    
    /**
     * Does nothing unless state is 0. When the next tile is 1, a vertical mover turns left, then
     * right, if both the diagonal tile ahead and the side tile are 0 or 2, else stops vertically.
     * A horizontal mover tries up, then down, and always loses dx. In mode 4 the actor is instead
     * stopped when its fighter overlaps a nearby fighter it is heading toward. Afterwards a
     * stationary actor on a walkable tile is moved out to the nearest free tile.
     */
    public final void stepTile(boolean stall) {
        if (state != 0) {
            return;
        }
        // The tile the actor would land on after this tick's move.
        int tile = Game.map.tileAt(posX + dx, posY + dy);
        int tx, ty;
        Actor actor;
        int index;
        if (tile == 1) {
            actor = this;
            index = Game.map.indexAt(actor.posX + actor.dx, actor.posY + actor.dy);
            if (actor.dy != 0) {
                // index % width is the column; the left check is skipped in column 0 so it never
                // looks past the left edge, and the right branch below skips the last column.
                if (index % Game.map.width > 0
                    && (Game.map.tileAt(actor.posX + actor.dx - AppState.tileSize, actor.posY + actor.dy) == 0 || Game.map.tileAt(actor.posX + actor.dx
                        - AppState.tileSize, actor.posY + actor.dy) == 2)
                    && (Game.map.tileAt(actor.posX + actor.dx - AppState.tileSize, actor.posY) == 0 || Game.map.tileAt(actor.posX + actor.dx
                        - AppState.tileSize, actor.posY) == 2)) {
                    // Turning left sets dir 0; right is dir 2, up dir 1 and down dir 3.
                    actor.dx = -actor.speed;
                    actor.dir = 0;
                    actor.dy = 0;
                } else if (index % Game.map.width < Game.map.width - 1
                    && (Game.map.tileAt(actor.posX + actor.dx + AppState.tileSize, actor.posY + actor.dy) == 0 || Game.map.tileAt(actor.posX + actor.dx
                        + AppState.tileSize, actor.posY + actor.dy) == 2)
                    && (Game.map.tileAt(actor.posX + actor.dx + AppState.tileSize, actor.posY) == 0 || Game.map.tileAt(actor.posX + actor.dx
                        + AppState.tileSize, actor.posY) == 2)) {
                    actor.dx = actor.speed;
                    actor.dir = 2;
                    actor.dy = 0;
                } else {
                    // Neither side is open, so only the vertical move is cancelled.
                    actor.dy = 0;
                }
            } else if (actor.dx != 0) {
                // Up is chosen only if the tile diagonally ahead and the tile directly beside the
                // current position on that side are both 0 or 2; down is tried only if up fails.
                if ((Game.map.tileAt(actor.posX + actor.dx, actor.posY + actor.dy - AppState.tileSize) == 0 || Game.map.tileAt(actor.posX + actor.dx,
                        actor.posY + actor.dy - AppState.tileSize) == 2)
                    && (Game.map.tileAt(actor.posX, actor.posY + actor.dy - AppState.tileSize) == 0 || Game.map.tileAt(actor.posX, actor.posY + actor.dy
                        - AppState.tileSize) == 2)) {
                    actor.dy = -actor.speed;
                    actor.dir = 1;
                } else if ((Game.map.tileAt(actor.posX + actor.dx, actor.posY + actor.dy + AppState.tileSize) == 0 || Game.map.tileAt(actor.posX
                    + actor.dx, actor.posY + actor.dy + AppState.tileSize) == 2)
                    && (Game.map.tileAt(actor.posX, actor.posY + actor.dy + AppState.tileSize) == 0 || Game.map.tileAt(actor.posX, actor.posY + actor.dy
                        + AppState.tileSize) == 2)) {
                    actor.dy = actor.speed;
                    actor.dir = 3;
                }
                // Cleared whether or not a turn was found, so a horizontal mover never continues
                // into tile 1.
                actor.dx = 0;
            }
            // An actor left with no motion drops to actionState 0, unless it is in actionState 4.
            if (actor.dx == 0 && actor.dy == 0 && actor.actionState != 4) {
                actor.actionState = 0;
            }
        } else if (AppState.mode == 4) {
            Actor self = this;
            // Only actors whose fighter's typeId equals their actorId take part in this check.
            if (self.fighter != null && self.actorId == self.fighter.typeId) {
                // This actor's fighter gets the intended step; each nearby fighter is given (0, 0)
                // before the overlap test.
                self.fighter.setLabelAt(self.dx, self.dy);
                for (int i = 0; i < GameScreen.entities.size(); i++) {
                    self = (Actor) GameScreen.entities.get(i);
                    // Only other actors within the 50 by 50 inArea box are tested.
                    if (self != this && self.fighter != null && self.actorId == self.fighter.typeId && inArea(self.posX, self.posY, 50, 50)) {
                        self.fighter.setLabelAt(0, 0);
                        if (MathUtil.intersects(fighter, self.fighter)) {
                            // Stops only when the other actor lies in the direction of travel,
                            // e.g. dx > 0 with posX < other posX; an actor moving away is let
                            // through. For dy > 0 an equal posY also blocks.
                            if ((dx > 0 && posX < self.posX) || (dx < 0 && posX > self.posX) || (dy > 0 && posY <= self.posY) || (dy < 0 && posY > self.posY)) {
                                if (actionState != 4) {
                                    actionState = 0;
                                }
                                dx = 0;
                                dy = 0;
                                // One blocking actor is enough, so the scan ends.
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (dx == 0 && dy == 0) {
            if (AppState.isWalkable(tile = Game.map.tileAt(posX, posY))) {
                // search outward in widening rings until a free tile (0 or 2) is found
                int i = 24;
                // Works with positions times 1000; each candidate is divided by 1000 before the
                // tileAt lookup and when stored.
                tx = posX * 1000;
                ty = posY * 1000;
                int cycle = 0;
                boolean valid = false;
                do {
                    int nx = tx + MathUtil.cos(cycle) * i;
                    int ny = ty + MathUtil.sin(cycle) * i;
                    // Negative candidates are skipped; index is reused to hold the tile value.
                    if (nx >= 0 && ny >= 0 && ((index = Game.map.tileAt(nx / 1000, ny / 1000)) == 0 || index == 2)) {
                        posX = nx / 1000;
                        posY = ny / 1000;
                        resetTarget();
                        valid = true;
                    }
                    // The angle steps by 44 through 9 probes (0, 44, ..., 352); at 396 it resets
                    // and the radius grows by 24, e.g. 24, then 48.
                    cycle += 44;
                    if (cycle >= 360) {
                        cycle = 0;
                        i += 24;
                    }
                } while (!valid);
            }
        }
    }
    
    /**
     * Stops the actor and makes its current position the target; actionState 2 and 4 are kept, any
     * other drops to 0.
     */
    public void resetTarget() {
        dx = dy = 0;
        targetX = posX;
        targetY = posY;
        if (actionState != 2 && actionState != 4) {
            actionState = 0;
        }
    }
    
    /**
     * Gives the actor a Brain built from the command and args, calls start(), then sets
     * actionState 2, which makes think() skip roaming.
     */
    public final void attach(Command command, EntityList args) {
        action = new Brain(command, this, args);
        start();
        actionState = 2;
    }
    
    /**
     * Cancels any pending item first, then posts an Event with this actor, the args and the
     * command to eventBus.
     */
    public void emit(Command command, EntityList args) {
        if (pending != null) {
            pending.cancel();
        }
        eventBus.post(new Event(this, args, command));
    }
    
    /**
     * When (tickCount + tickOffset) is a multiple of 75, a 1 in 3 roll picks a random roam target,
     * but only if actionState is not 2 and nothing is pending. Otherwise idleTicks grows; past 80,
     * if ids is set, the actor holds position and emits one command about the first side-1 actor
     * within Player.sightRange.
     */
    public void think() {
        if ((Game.tickCount + tickOffset) % 75 == 0 && MathUtil.nextInt(3) == 0 && actionState != 2 && pending == null) {
            int pt = MathUtil.nextInt(Actor.roamTargets.length);
            targetX = Actor.roamTargets[pt][0];
            targetY = Actor.roamTargets[pt][1];
        } else {
            idleTicks++;
            if (idleTicks > 80 && ids != null) {
                idleTicks = 0;
                targetX = posX;
                targetY = posY;
                EntityList args = new EntityList();
                // Stops at the first match: args holds a single SpawnEntry, and the method returns
                // right after emitting.
                for (int i = 0; i < GameScreen.entities.size(); i++) {
                    Actor actor = (Actor) GameScreen.entities.get(i);
                    if (distance(posX, posY, actor.posX, actor.posY) < Player.sightRange && actor.side == 1) {
                        SpawnEntry entry = new SpawnEntry(actor.actorId, actor.side);
                        // Integer division, e.g. hitOffset 35 and hitBase 100 give offsets 3 and
                        // 97.
                        entry.setOffset(actor.hitOffset / 10, actor.hitBase - actor.hitOffset / 10);
                        args.add(entry);
                        
                        // Each emit uses the next id, so repeated emits cycle through all of ids.
                        emit(new Command((short) -1, ids[sendIndex]), args);
                        sendIndex++;
                        if (sendIndex >= ids.length) {
                            sendIndex = 0;
                        }
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Advances the current state once per tick. States 1 and 3 walk toward the goal, hop onto it,
     * take the matching Fighter from traps and are marked done 50 ticks later. States 2 and 4 hop
     * from their start, put their fighter back into traps, then walk home and end with state 0.
     * step is read here, not advanced.
     */
    public final void updateState() {
        if (state == 1) {
            if (subState == 0) {
                if (actionState == 5) {
                    if (step < 2) {
                        // Hop arc: step 0 gives offsetY 5, step 1 gives 10, steps 2 and 3 give 12,
                        // step 4 gives 7 and step 5 gives 2.
                        offsetY = (step + 1) * 5;
                    } else if (step == 2 || step == 3) {
                        offsetY = 12;
                    } else if (step > 3) {
                        offsetY = (12 - (step - 3) * 5);
                    }
                    // At step 6 the actor lands exactly on the goal, stops and shrinks its hitbox
                    // to 3 by 3. It takes and disables the first trap whose typeId equals its
                    // actorId; with none it is marked done.
                    if (step == 6) {
                        posX = goalX;
                        posY = goalY;
                        targetX = posX;
                        targetY = posY;
                        offsetY = 0;
                        actionState = 0;
                        dx = 0;
                        dy = 0;
                        subState = 1;
                        setHitbox(3, 3);
                        for (int i = 0; i < GameScreen.traps.size(); i++) {
                            Fighter trap = (Fighter) GameScreen.traps.get(i);
                            if (trap.typeId == actorId) {
                                trap.enabled = false;
                                fighter = trap;
                                break;
                            }
                        }
                        if (fighter == null) {
                            markDone();
                        }
                    }
                    anim = 2;
                    dir = 2;
                } else {
                    waitTicks++;
                    // Hops once within 48 of the goal or after 40 waiting ticks, only while
                    // equipment is null; dx/dy are a sixth of the gap so six steps cover it, e.g.
                    // a gap of 60 gives 10 per step.
                    if (equipment == null && (distance(posX, posY, goalX, goalY) <= 48 || waitTicks > 40)) {
                        dx = (goalX - posX) / 6;
                        dy = (goalY - posY) / 6;
                        step = 0;
                        actionState = 5;
                        anim = 2;
                        dir = 2;
                        waitTicks = 0;
                    }
                }
            } else if (subState == 1) {
                waitTicks++;
                // At 20 ticks it heads 120 to the right; at 50 it is marked done.
                if (waitTicks == 20) {
                    setTarget(posX + 120, posY);
                }
                if (waitTicks == 50) {
                    markDone();
                }
            }
        } else if (state == 2) {
            if (subState == 0) {
                if (actionState == 5) {
                    // State 2 lands at step 5, restores the 7 by 7 hitbox and heads back to
                    // homeX/homeY.
                    if (step == 5) {
                        offsetY = 0;
                        actionState = 0;
                        dx = 0;
                        dy = 0;
                        subState = 1;
                        setHitbox(7, 7);
                        setTarget(homeX, homeY);
                    } else if (step < 2) {
                        offsetY = (step + 1) * 5;
                    } else if (step == 2 || step == 3) {
                        offsetY = 12;
                    } else if (step > 3) {
                        offsetY = (12 - (step - 3) * 5);
                    }
                } else {
                    if (equipment == null) {
                        waitTicks++;
                        // Drops with dy 6 per step, starting within 72 of the goal or after 10
                        // ticks. Its fighter goes back into traps as the hop starts.
                        if (distance(posX, posY, goalX, goalY) <= 72 || waitTicks >= 10) {
                            dx = 0;
                            dy = 6;
                            step = 0;
                            actionState = 5;
                            anim = 2;
                            dir = 2;
                            if (fighter != null) {
                                GameScreen.traps.add(fighter);
                                fighter = null;
                            }
                        }
                    }
                }
            } else if (subState == 1) {
                if (equipment == null && distance(posX, posY, homeX, homeY) <= 48) {
                    // Within 48 of home the scripted state ends.
                    state = 0;
                }
            }
        } else if (state == 3) {
            if (subState == 0) {
                if (actionState == 5) {
                    if (step < 2) {
                        offsetY = (step + 1) * 5;
                    } else if (step == 2 || step == 3) {
                        offsetY = 12;
                    } else if (step > 3 && offsetY > 3) {
                        offsetY = (12 - (step - 3) * 5);
                    }
                    if (step == 6) {
                        posX = goalX;
                        posY = goalY;
                        offsetY = 0;
                        actionState = 0;
                        dx = 0;
                        dy = 0;
                        subState = 1;
                        setHitbox(3, 3);
                        for (int i = 0; i < GameScreen.traps.size(); i++) {
                            Fighter trap = (Fighter) GameScreen.traps.get(i);
                            if (trap.typeId == actorId) {
                                trap.enabled = false;
                                fighter = trap;
                                break;
                            }
                        }
                        if (fighter == null) {
                            markDone();
                        }
                    }
                    anim = 2;
                    dir = 2;
                } else {
                    waitTicks++;
                    // Same approach as state 1, but the hop starts within 72 of the goal.
                    if (equipment == null && (distance(posX, posY, goalX, goalY) <= 72 || waitTicks > 40)) {
                        dx = (goalX - posX) / 6;
                        dy = (goalY - posY) / 6;
                        step = 0;
                        actionState = 5;
                        anim = 2;
                        dir = 2;
                        waitTicks = 0;
                    }
                }
            } else if (subState == 1) {
                waitTicks++;
                if (waitTicks == 20) {
                    setTarget(posX + 120, posY);
                }
                if (waitTicks == 50) {
                    markDone();
                }
            }
        } else if (state == 4) {
            if (subState == 0) {
                if (actionState == 5) {
                    if (step < 2) {
                        offsetY = (step + 1) * 5;
                    } else if (step == 2 || step == 3) {
                        offsetY = 12;
                    } else if (step > 3 && offsetY > 3) {
                        offsetY = (12 - (step - 3) * 5);
                    }
                    if (step == 5) {
                        offsetY = 0;
                        actionState = 0;
                        dx = 0;
                        dy = 0;
                        subState = 1;
                        setHitbox(7, 7);
                        setTarget(homeX, homeY);
                    }
                } else {
                    // State 4 has no wait limit; it hops only once within 48 of the goal, with dy
                    // -12 per step.
                    if (equipment == null && distance(posX, posY, goalX, goalY) <= 48) {
                        dx = 0;
                        dy = -12;
                        step = 0;
                        actionState = 5;
                        anim = 2;
                        dir = 2;
                        if (fighter != null) {
                            GameScreen.traps.add(fighter);
                            fighter = null;
                        }
                    }
                }
            } else if (subState == 1) {
                if (equipment == null && distance(posX, posY, homeX, homeY) <= 48) {
                    state = 0;
                }
            }
        }
        // Counted in every state, including 0, for checkTimeout.
        stateTicks++;
    }
    
    /**
     * The posX/posY parameters shadow the fields and are used only by states 2 and 4, as the goal.
     * waitTicks, equipment, subState, goal and stateTicks are cleared first so nothing from the
     * previous state carries over.
     */
    public final void setState(byte cstate, int posX, int posY) {
        this.state = cstate;
        waitTicks = 0;
        equipment = null;
        subState = 0;
        goalX = 0;
        goalY = 0;
        stateTicks = 0;
        if (this.state == 1) {
            for (int i = 0; i < GameScreen.traps.size(); i++) {
                Fighter fig = (Fighter) GameScreen.traps.get(i);
                if (fig.typeId == actorId) {
                    // The goal sits one stepWidth off the fighter: facing 2 subtracts stepWidth,
                    // any other facing adds it.
                    goalX = (fig.posX - (fig.facing == 2 ? fig.stepWidth : -fig.stepWidth));
                    goalY = fig.posY;
                    break;
                }
            }
            // A goal of 0 on either axis counts as not found: the actor is marked done and returns
            // to state 0.
            if (goalX != 0 && goalY != 0) {
                setTargetAbove();
            } else {
                markDone();
                this.state = 0;
            }
        } else if (this.state == 2) {
            goalX = posX;
            goalY = posY;
            // Home is the current position, used in subState 1 for the walk back; the actor is
            // then placed 80 left of the goal and 24 off it on y.
            homeX = this.posX;
            homeY = this.posY;
            this.posY = goalY - 24;
            this.posX = goalX - 80;
            // A new Fighter at the moved position, given this actor's frames, is carried, and the
            // first trap with the same typeId is removed from traps.
            fighter = new Fighter(actorId, this.posX, this.posY, 0, (byte) anim);
            fighter.setFrames(frameData, frameSpeed);
            aimAtStart();
            for (int i = 0; i < GameScreen.traps.size(); i++) {
                Fighter fig = (Fighter) GameScreen.traps.get(i);
                if (fig.typeId == actorId) {
                    GameScreen.traps.remove(fig);
                    break;
                }
            }
            setHitbox(3, 3);
            depth = 4;
        } else if (this.state == 3) {
            for (int i = 0; i < GameScreen.traps.size(); i++) {
                Fighter fig = (Fighter) GameScreen.traps.get(i);
                if (fig.typeId == actorId) {
                    goalX = (fig.posX - (fig.facing == 2 ? fig.stepWidth : -fig.stepWidth));
                    goalY = fig.posY;
                    break;
                }
            }
            if (goalX != 0 && goalY != 0) {
                setTargetAbove();
            } else {
                markDone();
                this.state = 0;
            }
        } else if (this.state == 4) {
            goalX = posX;
            goalY = posY;
            homeX = this.posX;
            homeY = this.posY;
            // Unlike state 2, the actor is only moved 80 left, with no y offset.
            this.posY = goalY;
            this.posX = goalX - 80;
            aimAtStart();
            fighter = new Fighter(actorId, this.posX, this.posY, 0, (byte) anim);
            fighter.setFrames(frameData, frameSpeed);
            for (int i = 0; i < GameScreen.traps.size(); i++) {
                Fighter fig = (Fighter) GameScreen.traps.get(i);
                if (fig.typeId == actorId) {
                    GameScreen.traps.remove(fig);
                    break;
                }
            }
            setHitbox(3, 3);
            depth = 4;
        }
    }
    
    /**
     * Outside mode 4, a state that has held a fighter for over 120 ticks is dropped. States 1 and
     * 3 are marked done; states 2 and 4 return their fighter to traps with a 7 by 7 hitbox. Either
     * way state becomes 0.
     */
    public final void checkTimeout() {
        if (fighter != null && AppState.mode != 4) {
            if (stateTicks > 120) {
                if (state == 1 || state == 3) {
                    markDone();
                } else if (state == 2 || state == 4) {
                    setHitbox(7, 7);
                    GameScreen.traps.add(fighter);
                    fighter = null;
                    stateTicks = 0;
                }
                state = 0;
            }
        }
    }
    
    public void aimAtStart() {
        targetX = goalX;
        targetY = goalY;
    }
    
    public void markDone() {
        done = true;
    }
    
    /**
     * Only states 1 and 3 get an approach point offset from the goal; any other state keeps its
     * current target.
     */
    public void setTargetAbove() {
        if (state == 1) {
            targetX = (goalX - 24);
            targetY = (goalY + 24);
        } else if (state == 3) {
            targetX = (goalX - 24);
            targetY = (goalY - 48);
        }
    }
    
    public void setTarget(int posX, int posY) {
        targetX = posX;
        targetY = posY;
    }
    
    /**
     * Returns GameScreen.Scene once the map reports ready, otherwise null, so callers must handle
     * null.
     */
    public final Button findLevel() {
        if (Game.map.isReady()) {
            return GameScreen.Scene;
        }
        return null;
    }
}
