/*
 * Drives one enemy unit per tick: moveStep resolves its velocity against the map's cell codes and
 * nearby units, updateAi either picks a random wander point or sends a move command toward the
 * next waypoint, and enterMode with updateState runs four scripted states (1–4), each in two
 * stages. The states share goalX/goalY, homeX/homeY, waitTicks, step, stage and ownActor, and
 * actors move between BattleScreen.traps and ownActor by matching typeId. enterMode must run first
 * to set the goal and stage 0 before updateState can advance it. checkTimeout uses stateTicks to
 * abort a state that keeps an actor too long.
 */
package game5;

import game5.com.silvershield.onepiece.Packet;

public class Enemy
extends Unit {
    static {
        // Runs once at class load, before any instance exists, so pairTable is filled by
        // cinitclone before any static access.
        Static.regClass(71);
        cinitclone();
    }

    public int  hitCount = 0;
    public int  moveCount = 0;
    public Packet      pathQueue = new Packet();
    public Packet      pendingQueue = new Packet();
    public int lastSpawnX;
    public int lastSpawnY;
    /**
     * Index of the waypoint the next command will use; updateAi wraps it back to 0 after the last
     * entry.
     */
    private int waypointIndex;
    /**
     * Counts updateAi calls that skipped the wander branch; reset once it passes 80 on a unit with
     * waypoints.
     */
    private int idleTicks;
    /**
     * Ticks in the current state: updateState raises it on every call, enterMode and checkTimeout
     * reset it, and checkTimeout acts once it exceeds 120.
     */
    private int stateTicks;
    /**
     * Filled by cinitclone as six groups of three short pairs.
     */
    public static short pairTable[][][];
    
    public final void moveStep(boolean flag) {
        int cell;
        // Only state 0 moves freely here; states 1–4 are driven by updateState.
        if (this.state != 0) {
            return;
        }
        // Cell code 1 at position plus velocity counts as blocked; in the sidestep tests below,
        // codes 0 and 2 count as passable.
        if ((cell = GameClient.map.cellAt(this.posX + this.velX, this.posY + this.velY)) == 1) {
            int cellIndex;
            // cellIndex % width is the tile column, e.g. width 20 and index 45 give column 5; it
            // keeps the side probes inside the map's left and right edges.
            cellIndex = GameClient.map.indexAt(this.posX + this.velX, this.posY + this.velY);
            if (this.velY != 0) {
                // Vertical move into a wall: slide one tile left if the column isn't the first and
                // both the tile left of the target and the tile left of the current cell are
                // passable.
                if (cellIndex % GameClient.map.width > 0 && (GameClient.map.cellAt(this.posX + this.velX - AppState.tileSize, this.posY + this.velY) == 0 || GameClient.map.cellAt(this.posX + this.velX - AppState.tileSize, this.posY + this.velY) == 2) && (GameClient.map.cellAt(this.posX + this.velX - AppState.tileSize, this.posY) == 0 || GameClient.map.cellAt(this.posX + this.velX - AppState.tileSize, this.posY) == 2)) {
                    this.velX = -this.speed;
                    this.direction = 0;
                    this.velY = 0;
                } else if (cellIndex % GameClient.map.width < GameClient.map.width - 1 && (GameClient.map.cellAt(this.posX + this.velX + AppState.tileSize, this.posY + this.velY) == 0 || GameClient.map.cellAt(this.posX + this.velX + AppState.tileSize, this.posY + this.velY) == 2) && (GameClient.map.cellAt(this.posX + this.velX + AppState.tileSize, this.posY) == 0 || GameClient.map.cellAt(this.posX + this.velX + AppState.tileSize, this.posY) == 2)) {
                    // Right-hand slide, tried only when the left test failed and the column is
                    // below width - 1.
                    this.velX = this.speed;
                    this.direction = 2;
                    this.velY = 0;
                } else {
                    // Neither side is open, so vertical motion stops and the check below may reset
                    // the mode.
                    this.velY = 0;
                }
            } else if (this.velX != 0) {
                // the way up is blocked: try to go down instead, otherwise go up
                if ((GameClient.map.cellAt(this.posX + this.velX, this.posY + this.velY - AppState.tileSize) != 0 && GameClient.map.cellAt(this.posX + this.velX, this.posY + this.velY - AppState.tileSize) != 2) || (GameClient.map.cellAt(this.posX, this.posY + this.velY - AppState.tileSize) != 0 && GameClient.map.cellAt(this.posX, this.posY + this.velY - AppState.tileSize) != 2)) {
                    // This branch is reached with velY at 0, so if either tile below is not
                    // passable, velY stays 0 and the unit stops.
                    if ((GameClient.map.cellAt(this.posX + this.velX, this.posY + this.velY + AppState.tileSize) == 0 || GameClient.map.cellAt(this.posX + this.velX, this.posY + this.velY + AppState.tileSize) == 2) && (GameClient.map.cellAt(this.posX, this.posY + this.velY + AppState.tileSize) == 0 || GameClient.map.cellAt(this.posX, this.posY + this.velY + AppState.tileSize) == 2)) {
                        this.velY = this.speed;
                        this.direction = 3;
                    }
                } else {
                    this.velY = -this.speed;
                    this.direction = 1;
                }
                // Horizontal motion is dropped in every case of this branch, so a blocked sideways
                // move either turns vertical or stops.
                this.velX = 0;
            }
            // A unit left with no velocity falls back to mode 0, except in mode 4.
            if (this.velX == 0 && this.velY == 0 && this.mode != 4) {
                this.mode = 0;
            }
        } else if (AppState.mode == 4 && this.ownActor != null && this.typeId == this.ownActor.typeId) {
            this.ownActor.setHud(this.velX, this.velY);
            int i = 0;
            while (i < BattleScreen.units.size()) {
                Unit unit;
                if ((unit = (Unit)BattleScreen.units.get(i)) != this && unit.ownActor != null && unit.typeId == unit.ownActor.typeId && Unit.near(unit.posX, unit.posY, 50, 50)) {
                    // The neighbour's HUD offset is cleared before the contact test.
                    unit.ownActor.setHud(0, 0);
                    // The unit stops only when the actors touch and it is heading toward the other
                    // unit: velX > 0 at posX 100 against a unit at 120 stops, the same velocity
                    // against one at 80 keeps going.
                    if (MathUtil.touching(this.ownActor, unit.ownActor) && (this.velX > 0 && this.posX < unit.posX || this.velX < 0 && this.posX > unit.posX || this.velY > 0 && this.posY <= unit.posY || this.velY < 0 && this.posY > unit.posY)) {
                        if (this.mode != 4) {
                            this.mode = 0;
                        }
                        this.velX = 0;
                        this.velY = 0;
                        // Only the first blocking neighbour matters; the scan ends here.
                        break;
                    }
                }
                ++i;
            }
        }
        // Runs whenever the unit ends up stationary on a cell for which AppState.isWalkable
        // returns true, moving it to a nearby cell with code 0 or 2.
        if (this.velX == 0 && this.velY == 0 && (AppState.isWalkable(cell = GameClient.map.cellAt(this.posX, this.posY)) != false)) {
            // search outward in widening circles until a free cell is found
            int angle;
            int baseY;
            int baseX;
            int radius;
            radius = 24;
            // Coordinates are held ×1000 and each probe is divided by 1000 back to map units, so
            // cos(angle) * radius is added at that same scale.
            baseX = this.posX * 1000;
            baseY = this.posY * 1000;
            angle = 0;
            do {
                boolean found = false;
                int probeX = baseX + MathUtil.cos(angle) * radius;
                int probeY = baseY + MathUtil.sin(angle) * radius;
                // Negative probes are skipped, and only cell codes 0 and 2 end the search.
                if (probeX >= 0 && probeY >= 0 && ((cell = GameClient.map.cellAt(probeX / 1000, probeY / 1000)) == 0 || cell == 2)) {
                    found = true;
                    this.posX = probeX / 1000;
                    this.posY = probeY / 1000;
                    // stopMoving pins the target to the new spot, so the unit stays where it was
                    // placed.
                    this.stopMoving();
                }
                // Angles step by 44: 0, 44, … 352 gives nine probes per ring, then the radius
                // grows by 24; the loop ends only once a cell is found.
                if ((angle += 44) >= 360) {
                    angle = 0;
                    radius += 24;
                }
                if (found) break;
            } while (true);
        }
    }
    
    /**
     * Clears velocity and pins the target to the current position; modes 2 and 4 are kept, and any
     * other mode becomes 0.
     */
    public void stopMoving() {
        this.velY = 0;
        this.velX = 0;
        this.targetX = this.posX;
        this.targetY = this.posY;
        if (this.mode != 2 && this.mode != 4) {
            this.mode = 0;
        }
    }
    
    /**
     * Stores a new Action for this unit as pendingAction, calls resetState, then sets mode 2,
     * which also stops updateAi from wandering.
     */
    public final void beginAction(Dialog2 dialog, Packet packet) {
        this.pendingAction = new Action(dialog, this, packet);
        this.resetState();
        this.mode = 2;
    }
    
    /**
     * Cancels any running action, then queues a MoveEvent on eventQueue instead of moving at once.
     */
    public void issueCommand(Dialog2 dialog, Packet packet) {
        if (this.currentAction != null) {
            this.currentAction.cancel();
        }
        this.eventQueue.add(new MoveEvent(this, packet, dialog));
    }
    
    /**
     * About once every 75 frames, spread out by offset, a 1-in-3 roll retargets the unit to a
     * random wander point. This is skipped in mode 2 and while a current action is set.
     */
    public void updateAi() {
        if ((GameClient.frameCount + this.offset) % 75 == 0 && MathUtil.nextInt(3) == 0 && this.mode != 2 && this.currentAction == null) {
            int target;
            // Any entry of Unit.wanderTargets is equally likely; each entry holds an x and a y.
            target = MathUtil.nextInt(Unit.wanderTargets.length);
            this.targetX = Unit.wanderTargets[target][0];
            this.targetY = Unit.wanderTargets[target][1];
            // Returning here also skips the idle counter for this call.
            return;
        }
        ++this.idleTicks;
        // After more than 80 calls without wandering, and only on units with waypoints, the unit
        // halts in place and scans for a team-1 unit within Commander.sightRange.
        if (this.idleTicks > 80 && this.waypoints != null) {
            this.idleTicks = 0;
            this.targetX = this.posX;
            this.targetY = this.posY;
            Packet packet = new Packet();
            int i = 0;
            while (i < BattleScreen.units.size()) {
                Unit unit;
                SpawnEntry spawnEntry;
                // The first match is packed into a SpawnEntry whose bar is maxHp / 10 and hp -
                // maxHp / 10, e.g. maxHp 200 and hp 150 give 20 and 130.
                if (Unit.distance(this.posX, this.posY, (unit = (Unit)BattleScreen.units.get(i)).posX, unit.posY) < Commander.sightRange && unit.team == 1) {
                    (spawnEntry = new SpawnEntry(unit.typeId, unit.team)).setBar(unit.maxHp / 10, unit.hp - unit.maxHp / 10);
                    packet.add(spawnEntry);
                    // The command uses id -1 and the current waypoint; the index then advances and
                    // wraps to 0, so the waypoints repeat in order.
                    this.issueCommand(new Dialog2((short) -1, this.waypoints[this.waypointIndex]), packet);
                    ++this.waypointIndex;
                    if (this.waypointIndex < this.waypoints.length) return;
                    this.waypointIndex = 0;
                    return;
                }
                ++i;
            }
        }
    }
    
    /**
     * Advances, once per tick, the state set by enterMode. In stage 0 the unit reaches its goal
     * and then hops in mode 5, with hop giving the height as step rises. Stage 1 ends the state,
     * either by death or by going home.
     */
    public final void updateState() {
        if (this.state == 1) {
            if (this.stage == 0) {
                // Hop height by step 0–5 is 5, 10, 12, 12, 7, 2.
                if (this.mode == 5) {
                    if (this.step < 2) {
                        this.hop = (this.step + 1) * 5;
                    } else if (this.step == 2 || this.step == 3) {
                        this.hop = 12;
                    } else if (this.step > 3) {
                        this.hop = 12 - (this.step - 3) * 5;
                    }
                    // At step 6 the unit lands on the goal, enters stage 1 with a 3×3 hitbox and
                    // takes over the first trap actor with a matching typeId, hiding it; with no
                    // match it dies.
                    if (this.step == 6) {
                        this.posX = this.goalX;
                        this.posY = this.goalY;
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        this.hop = 0;
                        this.mode = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.stage = 1;
                        this.setHitbox(3, 3);
                        int i;
                        i = 0;
                        while (i < BattleScreen.traps.size()) {
                            Actor actor;
                            if ((actor = (Actor)BattleScreen.traps.get(i)).typeId == this.typeId) {
                                actor.visible = false;
                                this.ownActor = actor;
                                break;
                            }
                            ++i;
                        }
                        if (this.ownActor == null) {
                            this.markDead();
                        }
                    }
                    // kind 2 and direction 2 are set again on each hop tick.
                    this.kind = 2;
                    this.direction = 2;
                } else {
                    ++this.waitTicks;
                    // Hop starts once the unit is not carried and is within 48 of the goal, or has
                    // waited more than 40 ticks. Velocity is a sixth of the gap so six steps cover
                    // it, e.g. a gap of 60 gives velX 10.
                    if (this.carried == null && (Unit.distance(this.posX, this.posY, this.goalX, this.goalY) <= 48 || this.waitTicks > 40)) {
                        this.velX = (this.goalX - this.posX) / 6;
                        this.velY = (this.goalY - this.posY) / 6;
                        this.step = 0;
                        this.mode = 5;
                        this.kind = 2;
                        this.direction = 2;
                        this.waitTicks = 0;
                    }
                }
            } else if (this.stage == 1) {
                // waitTicks was reset at hop start and isn't counted during the hop, so at tick 20
                // of stage 1 the unit heads 120 right and at tick 50 it is marked dead.
                ++this.waitTicks;
                if (this.waitTicks == 20) {
                    this.setTarget(this.posX + 120, this.posY);
                }
                if (this.waitTicks == 50) {
                    this.markDead();
                }
            }
        } else if (this.state == 2) {
            // State 2 starts out holding an actor from enterMode, hops straight down, hands that
            // actor back to the trap list, then returns home.
            if (this.stage == 0) {
                if (this.mode == 5) {
                    // The hop ends at step 5 here: the 7×7 hitbox comes back and the target
                    // becomes homeX/homeY.
                    if (this.step == 5) {
                        this.hop = 0;
                        this.mode = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.stage = 1;
                        this.setHitbox(7, 7);
                        this.setTarget(this.homeX, this.homeY);
                    } else if (this.step < 2) {
                        this.hop = (this.step + 1) * 5;
                    } else if (this.step == 2 || this.step == 3) {
                        this.hop = 12;
                    } else if (this.step > 3) {
                        this.hop = 12 - (this.step - 3) * 5;
                    }
                } else if (this.carried == null) {
                    ++this.waitTicks;
                    // Hop starts within 72 of the goal or after 10 waiting ticks, with velY 6 and
                    // no horizontal velocity; ownActor is returned to BattleScreen.traps.
                    if (Unit.distance(this.posX, this.posY, this.goalX, this.goalY) <= 72 || this.waitTicks >= 10) {
                        this.velX = 0;
                        this.velY = 6;
                        this.step = 0;
                        this.mode = 5;
                        this.kind = 2;
                        this.direction = 2;
                        if (this.ownActor != null) {
                            BattleScreen.traps.add(this.ownActor);
                            this.ownActor = null;
                        }
                    }
                }
            } else if (this.stage == 1 && this.carried == null && Unit.distance(this.posX, this.posY, this.homeX, this.homeY) <= 48) {
                this.state = 0;
            }
        } else if (this.state == 3) {
            // State 3 runs like state 1, except the hop starts within 72 of the goal rather than
            // 48.
            if (this.stage == 0) {
                if (this.mode == 5) {
                    if (this.step < 2) {
                        this.hop = (this.step + 1) * 5;
                    } else if (this.step == 2 || this.step == 3) {
                        this.hop = 12;
                    } else if (this.hop > 3) {
                        this.hop = 12 - (this.step - 3) * 5;
                    }
                    if (this.step == 6) {
                        this.posX = this.goalX;
                        this.posY = this.goalY;
                        this.hop = 0;
                        this.mode = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.stage = 1;
                        this.setHitbox(3, 3);
                        int i;
                        i = 0;
                        while (i < BattleScreen.traps.size()) {
                            Actor actor;
                            if ((actor = (Actor)BattleScreen.traps.get(i)).typeId == this.typeId) {
                                actor.visible = false;
                                this.ownActor = actor;
                                break;
                            }
                            ++i;
                        }
                        if (this.ownActor == null) {
                            this.markDead();
                        }
                    }
                    this.kind = 2;
                    this.direction = 2;
                } else {
                    ++this.waitTicks;
                    if (this.carried == null && (Unit.distance(this.posX, this.posY, this.goalX, this.goalY) <= 72 || this.waitTicks > 40)) {
                        this.velX = (this.goalX - this.posX) / 6;
                        this.velY = (this.goalY - this.posY) / 6;
                        this.step = 0;
                        this.mode = 5;
                        this.kind = 2;
                        this.direction = 2;
                        this.waitTicks = 0;
                    }
                }
            } else if (this.stage == 1) {
                ++this.waitTicks;
                if (this.waitTicks == 20) {
                    this.setTarget(this.posX + 120, this.posY);
                }
                if (this.waitTicks == 50) {
                    this.markDead();
                }
            }
        } else if (this.state == 4) {
            // State 4 runs like state 2, but it hops with velY -12 and starts only within 48 of
            // the goal, with no wait-tick fallback.
            if (this.stage == 0) {
                if (this.mode == 5) {
                    if (this.step < 2) {
                        this.hop = (this.step + 1) * 5;
                    } else if (this.step == 2 || this.step == 3) {
                        this.hop = 12;
                    } else if (this.hop > 3) {
                        this.hop = 12 - (this.step - 3) * 5;
                    }
                    if (this.step == 5) {
                        this.hop = 0;
                        this.mode = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.stage = 1;
                        this.setHitbox(7, 7);
                        this.setTarget(this.homeX, this.homeY);
                    }
                } else if (this.carried == null && Unit.distance(this.posX, this.posY, this.goalX, this.goalY) <= 48) {
                    this.velX = 0;
                    this.velY = -12;
                    this.step = 0;
                    this.mode = 5;
                    this.kind = 2;
                    this.direction = 2;
                    if (this.ownActor != null) {
                        BattleScreen.traps.add(this.ownActor);
                        this.ownActor = null;
                    }
                }
            } else if (this.stage == 1 && this.carried == null && Unit.distance(this.posX, this.posY, this.homeX, this.homeY) <= 48) {
                this.state = 0;
            }
        }
        // Counted in every state, including 0, for checkTimeout.
        ++this.stateTicks;
    }

    
    /**
     * Sets newState and resets the per-state counters; goalX/goalY are zeroed so a failed trap
     * lookup shows as a zero goal.
     */
    public final void enterMode(byte newState, int goalX, int goalY) {
        this.state = newState;
        this.waitTicks = 0;
        this.carried = null;
        this.stage = 0;
        this.goalX = 0;
        this.goalY = 0;
        this.stateTicks = 0;
        if (this.state == 1) {
            int i;
            i = 0;
            while (i < BattleScreen.traps.size()) {
                Actor actor;
                if ((actor = (Actor)BattleScreen.traps.get(i)).typeId == this.typeId) {
                    // The goal is the trap actor's position shifted by its spread: facing 2 gives
                    // posX - spread, any other facing gives posX + spread.
                    this.goalX = actor.posX - (actor.facing == 2 ? actor.spread : -actor.spread);
                    this.goalY = actor.posY;
                    break;
                }
                ++i;
            }
            // No matching actor leaves the goal at 0, so the unit is marked dead and drops back to
            // state 0.
            if (this.goalX == 0 || this.goalY == 0) {
                this.markDead();
                this.state = 0;
                return;
            }
            // computeTarget turns the goal into an approach point.
            this.computeTarget();
            return;
        }
        if (this.state == 2) {
            // Uses the passed goal, stores the current position as home, then places the unit 80
            // left of and 24 above the goal holding a new Actor built from its typeId and kind.
            this.goalX = goalX;
            this.goalY = goalY;
            this.homeX = this.posX;
            this.homeY = this.posY;
            this.posY = this.goalY - 24;
            this.posX = this.goalX - 80;
            this.ownActor = new Actor(this.typeId, this.posX, this.posY, 0, (byte)this.kind);
            this.ownActor.setHud(this.hudX, this.hudY);
            this.setTargetToStart();
            // Drops the first trap entry with this typeId while the unit carries its own actor;
            // updateState adds ownActor back when the hop starts.
            for (int i = 0; i < BattleScreen.traps.size(); ++i) {
                Actor actor = (Actor)BattleScreen.traps.get(i);
                if (actor.typeId == this.typeId) {
                    BattleScreen.traps.remove(actor);
                    break;
                }
            }
            // The 3×3 hitbox applies while carrying; stage 1 and checkTimeout restore 7×7.
            this.setHitbox(3, 3);
            this.phase = 4;
            return;
        }
        if (this.state == 3) {
            int i;
            i = 0;
            while (i < BattleScreen.traps.size()) {
                Actor actor;
                if ((actor = (Actor)BattleScreen.traps.get(i)).typeId == this.typeId) {
                    this.goalX = actor.posX - (actor.facing == 2 ? actor.spread : -actor.spread);
                    this.goalY = actor.posY;
                    break;
                }
                ++i;
            }
            if (this.goalX == 0 || this.goalY == 0) {
                this.markDead();
                this.state = 0;
                return;
            }
            this.computeTarget();
            return;
        }
        // Any state other than 1–4, including 0, ends after the reset above.
        if (this.state != 4) return;
        this.goalX = goalX;
        this.goalY = goalY;
        this.homeX = this.posX;
        this.homeY = this.posY;
        // Unlike state 2, state 4 starts level with the goal instead of 24 above it.
        this.posY = this.goalY;
        this.posX = this.goalX - 80;
        this.setTargetToStart();
        this.ownActor = new Actor(this.typeId, this.posX, this.posY, 0, (byte)this.kind);
        this.ownActor.setHud(this.hudX, this.hudY);
        for (int i = 0; i < BattleScreen.traps.size(); ++i) {
            Actor actor = (Actor)BattleScreen.traps.get(i);
            if (actor.typeId == this.typeId) {
                BattleScreen.traps.remove(actor);
                break;
            }
        }
        this.setHitbox(3, 3);
        this.phase = 4;
    }
    
    /**
     * After 120 ticks outside mode 4, a state still holding an actor is aborted: states 1 and 3
     * die, states 2 and 4 put the actor back in the trap list and restore the large hitbox.
     */
    public final void checkTimeout() {
        if (this.ownActor == null || AppState.mode == 4 || this.stateTicks <= 120) {
            return;
        }
        if (this.state == 1 || this.state == 3) {
            this.markDead();
        } else if (this.state == 2 || this.state == 4) {
            this.setHitbox(7, 7);
            BattleScreen.traps.add(this.ownActor);
            this.ownActor = null;
            this.stateTicks = 0;
        }
        // Every timeout ends in state 0, where updateState only counts ticks.
        this.state = 0;
    }
    
    /**
     * Aims at goalX/goalY; enterMode calls it after placing the unit 80 left of the goal, so the
     * unit walks onto it.
     */
    public void setTargetToStart() {
        this.targetX = this.goalX;
        this.targetY = this.goalY;
    }
    
    /**
     * Only sets the dead flag; nothing in this class removes the unit.
     */
    public void markDead() {
        this.dead = true;
    }
    
    /**
     * Goal (200, 100) gives (176, 124) in state 1 and (176, 52) in state 3; other states keep the
     * current target.
     */
    public void computeTarget() {
        if (this.state == 1) {
            this.targetX = this.goalX - 24;
            this.targetY = this.goalY + 24;
            return;
        }
        if (this.state == 3) {
            this.targetX = this.goalX - 24;
            this.targetY = this.goalY - 48;
        }
    }
    
    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }
    
    /**
     * Returns the battle dialog box button while the map reports active, otherwise null.
     */
    public final Button getFocus() {
        if (GameClient.map.isActive()) {
            return BattleScreen.btnDialogBox;
        }
        return null;
    }

    /**
     * Builds pairTable as 6 × 3 × 2 shorts; the static initializer calls it at class load.
     */
    public static void cinitclone() {
        pairTable = new short[][][] {
            {
                {4, 11},
                {16, 10},
                {24, 10}
            },
            {
                {9, 9},
                {16, 7},
                {23, 8}
            },
            {
                {11, 9},
                {20, 8},
                {16, 7}
            },
            {
                {7, 9},
                {15, 13},
                {24, 10}
            },
            {
                {11, 11},
                {16, 9},
                {21, 12}
            },
            {
                {10, 11},
                {17, 10},
                {23, 12}
            }
        };
    }
}
