/*
 * Drives one monster actor through each tick: it corrects movement against the tile map, wanders
 * and casts skills at nearby kind-1 units, and plays scripted sequences chosen by vehicleState.
 * enterState picks the sequence, sets homeX/homeY, resets stage, stageTicks and stateTicks, and
 * links or creates a Fighter carried in vehicle. updateState then advances it, jumping in state 5
 * with a frame-based lift arc and moving from stage 0 to stage 1. checkTimeout abandons a sequence
 * that runs too long. A Fighter is matched to its monster by itemCode equal to id, and
 * World.projectiles is the shared list it moves in and out of.
 */
package game3;

import game3.com.silvershield.onepiece.EntityList;

public class Monster2 extends Actor {

    /**
     * Six groups of three two-element short pairs, indexed spawnTable[0..5][0..2], rebuilt by
     * cinitclone.
     */
    public static short[][][] spawnTable;
    public int idleTicks = 0;
    /**
     * Counts think calls that pass the wander check, and is reset once it exceeds 80 and skills
     * exist.
     */
    private int wanderTicks;
    /**
     * Round-robin index into skills, advanced after each skill is posted and wrapped to 0 at
     * skills.length.
     */
    private int patrolIndex;
    public int pauseTicks = 0;
    public int spawnX;
    public int spawnY;
	public EntityList pendingMessages = new EntityList();
	public EntityList pendingReplies = new EntityList();
    /**
     * Ticks since enterState, counted by updateState and compared against 120 by checkTimeout.
     */
    private int stateTicks;

    static {
        // The class registers with Static under 71 before spawnTable is built, so both happen once
        // at class load.
        Static.regClass(71);
        cinitclone();
    }

    /**
     * Every call assigns brand-new arrays to spawnTable, so any earlier changes to its contents
     * are dropped.
     */
    public static void cinitclone() {
        spawnTable = new short[][][] { new short[][] { new short[] { 4, 11 }, new short[] { 16, 10 }, new short[] { 24, 10 } }, new short[][] { new short[] { 9, 9 }, new short[] { 16, 7 }, new short[] { 23, 8 } }, new short[][] { new short[] { 11, 9 }, new short[] { 20, 8 }, new short[] { 16, 7 } },
                new short[][] { new short[] { 7, 9 }, new short[] { 15, 13 }, new short[] { 24, 10 } }, new short[][] { new short[] { 11, 11 }, new short[] { 16, 9 }, new short[] { 21, 12 } }, new short[][] { new short[] { 10, 11 }, new short[] { 17, 10 }, new short[] { 23, 12 } } };
    }

    /**
     * Nothing here runs while vehicleState is nonzero, so scripted sequences steer position on
     * their own.
     */
    public final void updateMovement(boolean force) {
        if (vehicleState != 0) {
            return;
        }
        int destTile;
        // Tile 1 at the next position (x + velX, y + velY) starts sliding around it, and tiles 0
        // and 2 count as passable throughout.
        if ((destTile = Game.map.tileAt(x + velX, y + velY)) == 1) {
            final Actor self = this;
            // destCell % tilesWide is the destination column, used to keep sideways turns on the
            // map, for example column 0 rules out turning left.
            final int destCell = Game.map.cellIndex(self.x + self.velX, self.y + self.velY);
            if (self.velY != 0) {
                // Vertical motion blocked: the tile one tileSize left of both the destination and
                // the current spot must be passable, and left is tried before right.
                if (destCell % Game.map.tilesWide > 0 && (Game.map.tileAt(self.x + self.velX - Audio.tileSize, self.y + self.velY) == 0 || Game.map.tileAt(self.x + self.velX - Audio.tileSize, self.y + self.velY) == 2) && (Game.map.tileAt(self.x + self.velX - Audio.tileSize, self.y) == 0 || Game.map.tileAt(self.x + self.velX - Audio.tileSize, self.y) == 2)) {
                    self.velX = -self.moveSpeed;
                    self.dir = 0;
                    self.velY = 0;
                }
                else if (destCell % Game.map.tilesWide < Game.map.tilesWide - 1 && (Game.map.tileAt(self.x + self.velX + Audio.tileSize, self.y + self.velY) == 0 || Game.map.tileAt(self.x + self.velX + Audio.tileSize, self.y + self.velY) == 2) && (Game.map.tileAt(self.x + self.velX + Audio.tileSize, self.y) == 0 || Game.map.tileAt(self.x + self.velX + Audio.tileSize, self.y) == 2)) {
                    self.velX = self.moveSpeed;
                    self.dir = 2;
                    self.velY = 0;
                }
                else {
                    // Neither side is free, so only vertical speed is cleared and the state check
                    // below may drop to idle.
                    self.velY = 0;
                }
            }
            else if (self.velX != 0) {
                // Horizontal motion blocked: up is taken only when the tiles above both the
                // destination and the current spot are passable, and otherwise down is tried the
                // same way.
                if ((Game.map.tileAt(self.x + self.velX, self.y + self.velY - Audio.tileSize) != 0 && Game.map.tileAt(self.x + self.velX, self.y + self.velY - Audio.tileSize) != 2) || (Game.map.tileAt(self.x, self.y + self.velY - Audio.tileSize) != 0 && Game.map.tileAt(self.x, self.y + self.velY - Audio.tileSize) != 2)) {
                    if ((Game.map.tileAt(self.x + self.velX, self.y + self.velY + Audio.tileSize) == 0 || Game.map.tileAt(self.x + self.velX, self.y + self.velY + Audio.tileSize) == 2) && (Game.map.tileAt(self.x, self.y + self.velY + Audio.tileSize) == 0 || Game.map.tileAt(self.x, self.y + self.velY + Audio.tileSize) == 2)) {
                        self.velY = self.moveSpeed;
                        self.dir = 3;
                    }
                }
                else {
                    self.velY = -self.moveSpeed;
                    self.dir = 1;
                }
                // Horizontal speed is cleared on every path here, so when neither up nor down is
                // free the actor simply stops.
                self.velX = 0;
            }
            // With no motion left it drops to idle, except in state 4, which is never
            // overwritten here.
            if (self.velX == 0 && self.velY == 0 && self.state != 4) {
                self.state = 0;
            }
        }
        else if (Audio.mapType == 4) {
            final Actor self = this;
            final Actor owner = this;
            // An actor counts only when its vehicle's itemCode equals its own id, and its vehicle
            // gets placeLeftLabel with the pending velocity while each other vehicle gets 0, 0.
            if (self.vehicle != null && self.id == self.vehicle.itemCode) {
                self.vehicle.placeLeftLabel(self.velX, self.velY);
                for (int i = 0; i < World.units.size(); ++i) {
                    final Actor other;
                    // Only others within a 50 by 50 area reported by isAreaInView are tested.
                    if ((other = (Actor) World.units.get(i)) != self && other.vehicle != null && other.id == other.vehicle.itemCode && Actor.isAreaInView(other.x, other.y, 50, 50)) {
                        other.vehicle.placeLeftLabel(0, 0);
                        // Movement is blocked only when heading toward the other, for example velX
                        // > 0 with self.x < other.x, so overlapping actors can still move apart;
                        // downward uses <= so equal y blocks too.
                        if (MathUtil.intersects(self.vehicle, other.vehicle) && ((self.velX > 0 && self.x < other.x) || (self.velX < 0 && self.x > other.x) || (self.velY > 0 && self.y <= other.y) || (self.velY < 0 && self.y > other.y))) {
                            if (owner.state != 4) {
                                owner.state = 0;
                            }
                            owner.velX = 0;
                            owner.velY = 0;
                            // The first blocking actor ends the scan, and the vehicles of later
                            // actors are not repositioned this tick.
                            break;
                        }
                    }
                }
            }
        }
        int hereTile;
        // Standing on a blocked tile: search outward in growing circles for a free tile (0 or 2).
        if (velX == 0 && velY == 0 && Audio.isBlocked(hereTile = Game.map.tileAt(x, y))) {
            // Coordinates are scaled by 1000 so that cos and sin times the radius keep fractional
            // precision before dividing back.
            int spiralRadius = 24;
            final int baseX = x * 1000;
            final int baseY = y * 1000;
            int placed = 0;
            // The angle advances by 44 to 0, 44, …, 352, which gives nine probes per ring, and
            // then the radius grows by 24.
            int angle = 0;
            do {
                placed = 0;
                final int newX = baseX + MathUtil.cos(angle) * spiralRadius;
                final int newY = baseY + MathUtil.sin(angle) * spiralRadius;
                int probeTile;
                // Probes with negative coordinates are skipped, and only tiles 0 or 2 accept the
                // actor.
                if (newX >= 0 && newY >= 0 && ((probeTile = Game.map.tileAt(newX / 1000, newY / 1000)) == 0 || probeTile == 2)) {
                    x = newX / 1000;
                    y = newY / 1000;
                    // The target is moved to the new spot so the actor does not walk straight back
                    // onto the blocked tile.
                    resetTarget();
                    placed = 1;
                }
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    spiralRadius += 24;
                }
            } while (placed == 0);
        }
    }

    /**
     * Stops the actor where it stands and drops it to idle state 0, but states 2 and 4 are kept.
     */
    public void resetTarget() {
        velY = 0;
        velX = 0;
        targetX = x;
        targetY = y;
        if (state != 2 && state != 4) {
            state = 0;
        }
    }

    /**
     * The attack is only queued in queuedMove, and state 2 marks it as attacking.
     */
    public final void beginAttack(final SlotItem character, final EntityList list) {
        queuedMove = new Attack(character, this, list);
        refresh();
        state = 2;
    }

    /**
     * A running moveTask is stopped, but the field is not cleared here, so think still sees it as
     * non-null and skips wandering.
     */
    public void postAction(final SlotItem character, final EntityList list) {
        if (moveTask != null) {
            moveTask.stop();
        }
        taskQueue.add(new Task(this, list, character));
    }

    public void think() {
        // On roughly one tick in 75 (offset per monster by phaseOffset), with a one-in-three
        // chance, it retargets to a random wander point. This happens only when not in state 2
        // and only while no moveTask is set. The rest of think is then skipped that tick.
        if ((Game.tick + phaseOffset) % 75 == 0 && MathUtil.nextInt(3) == 0 && state != 2 && moveTask == null) {
            // The wander points are the battle map's tile points, aimed at the tile centres.
            final int pick = MathUtil.nextInt(Actor.spawnPoints.length);
            targetX = Actor.spawnPoints[pick][0] * Audio.tileSize + Audio.tileSize / 2;
            targetY = Actor.spawnPoints[pick][1] * Audio.tileSize + Audio.tileSize / 2;
            return;
        }
        // Only ticks that skip the wander branch count, so a scan runs when the count reaches 81
        // and skills exist.
        ++wanderTicks;
        if (wanderTicks > 80 && skills != null) {
            wanderTicks = 0;
            // The target is pinned to the current spot, so the skill is cast from there instead of
            // while moving.
            targetX = x;
            targetY = y;
            final EntityList list = new EntityList();
            for (int i = 0; i < World.units.size(); ++i) {
                final Actor actor;
                // The first unit in World.units order that is within Hero.sightRange and has kind
                // 1 is chosen.
                if (Actor.distance(x, y, (actor = (Actor) World.units.get(i)).x, actor.y) < Hero.sightRange && actor.kind == 1) {
                    final SpawnEntry entry;
                    (entry = new SpawnEntry(actor.id, actor.kind)).setValues(actor.maxHp / 10, actor.hp - actor.maxHp / 10);
                    list.add(entry);
                    // Skills rotate one per scan, so with three skills patrolIndex runs 0, 1, 2,
                    // 0.
                    this.postAction(new SlotItem((short) -1, skills[patrolIndex]), list);
                    ++patrolIndex;
                    if (patrolIndex >= skills.length) {
                        patrolIndex = 0;
                    }
                    // Only one action is posted per scan, and if no unit matches, the counter is
                    // still reset, so the next try comes 81 ticks later.
                    return;
                }
            }
        }
    }

    /**
     * States 1 and 3 walk toward the linked fighter, jump onto it and ride off, finishing after
     * stage 1. States 2 and 4 carry a new fighter in, jump, drop it into projectiles, then return
     * to prevX/prevY and clear vehicleState.
     */
    public final void updateState() {
        if (vehicleState == 1) {
            final Monster2 monster2 = this;
            if (stage == 0) {
                if (monster2.state == 5) {
                    if (monster2.frame < 2) {
                        // The elevation profile across frames 0 to 5 is 5, 10, 12, 12, 7, 2.
                        monster2.lift = (monster2.frame + 1) * 5;
                    }
                    else if (monster2.frame == 2 || monster2.frame == 3) {
                        monster2.lift = 12;
                    }
                    else if (monster2.frame > 3) {
                        monster2.lift = 12 - (monster2.frame - 3) * 5;
                    }
                    // Frame 6 ends the jump by snapping to home, which also closes any remainder
                    // lost to integer division in the velocity.
                    if (monster2.frame == 6) {
                        monster2.x = monster2.homeX;
                        monster2.y = monster2.homeY;
                        monster2.targetX = monster2.x;
                        monster2.targetY = monster2.y;
                        monster2.lift = 0;
                        monster2.state = 0;
                        monster2.velX = 0;
                        monster2.velY = 0;
                        monster2.stage = 1;
                        // Stage 1 moves at speed 3 while riding the fighter that was just linked.
                        monster2.setSpeed(3, 3);
                        for (int i = 0; i < World.projectiles.size(); ++i) {
                            final Fighter fighter;
                            if ((fighter = (Fighter) World.projectiles.get(i)).itemCode == monster2.id) {
                                // The projectile is hidden and kept as vehicle. With no
                                // match the monster is removed.
                                fighter.visible = false;
                                monster2.vehicle = fighter;
                                break;
                            }
                        }
                        if (monster2.vehicle == null) {
                            monster2.finish();
                        }
                    }
                    // Direction is forced to 2 on every jump tick.
                    monster2.direction = 2;
                    monster2.dir = 2;
                }
                else {
                    // This counter rises even while a target is still set, so the 40-tick fallback
                    // can already have passed when the target clears.
                    ++monster2.stageTicks;
                    // The jump starts when the monster is within 48 of home or after more than 40
                    // ticks, but only while target is null.
                    if (monster2.target == null && (Actor.distance(monster2.x, monster2.y, monster2.homeX, monster2.homeY) <= 48 || monster2.stageTicks > 40)) {
                        // The gap is split into sixths, for example 47 gives 7 per step, and the
                        // frame-6 snap covers what is left.
                        monster2.velX = (monster2.homeX - monster2.x) / 6;
                        monster2.velY = (monster2.homeY - monster2.y) / 6;
                        monster2.frame = 0;
                        monster2.state = 5;
                        monster2.direction = 2;
                        monster2.dir = 2;
                        monster2.stageTicks = 0;
                    }
                }
            } else if (stage == 1) {
                monster2.stageTicks++;
                // Exact-tick checks: at tick 20 it heads 120 to the right, and at tick 50 it is
                // flagged removed.
                if (monster2.stageTicks == 20) monster2.setTarget(monster2.x+120, monster2.y);
                if (monster2.stageTicks == 50) monster2.finish();
            }
        }
        else if (vehicleState == 2) {
            final Monster2 monster3 = this;
            if (stage == 0) {
                if (monster3.state == 5) {
                    // This sequence lands at frame 5, one frame earlier than state 1, and then
                    // walks back to prevX/prevY at speed 7.
                    if (monster3.frame == 5) {
                        monster3.lift = 0;
                        monster3.state = 0;
                        monster3.velX = 0;
                        monster3.velY = 0;
                        monster3.stage = 1;
                        monster3.setSpeed(7, 7);
                        monster3.setTarget(monster3.prevX, monster3.prevY);
                    }
                    else if (monster3.frame < 2) {
                        monster3.lift = (monster3.frame + 1) * 5;
                    }
                    else if (monster3.frame == 2 || monster3.frame == 3) {
                        monster3.lift = 12;
                    }
                    else if (monster3.frame > 3) {
                        monster3.lift = 12 - (monster3.frame - 3) * 5;
                    }
                }
                else if (monster3.target == null) {
                    ++monster3.stageTicks;
                    if (Actor.distance(monster3.x, monster3.y, monster3.homeX, monster3.homeY) <= 72 || monster3.stageTicks >= 10) {
                        monster3.velX = 0;
                        // A fixed downward step of 6 per tick with no horizontal part, unlike the
                        // home-seeking jumps of states 1 and 3.
                        monster3.velY = 6;
                        monster3.frame = 0;
                        monster3.state = 5;
                        monster3.direction = 2;
                        monster3.dir = 2;
                        // The carried fighter returns to the projectile list as the jump begins.
                        if (monster3.vehicle != null) {
                            World.projectiles.add(monster3.vehicle);
                            monster3.vehicle = null;
                        }
                    }
                }
            } else if (stage == 1) {
                // Clearing vehicleState here hands movement back to updateMovement.
                if (monster3.target == null && Actor.distance(monster3.x, monster3.y, monster3.prevX, monster3.prevY) <= 48) monster3.vehicleState = 0;
            }
        }
        else if (vehicleState == 3) {
            final Monster2 monster4 = this;
            if (stage == 0) {
                if (monster4.state == 5) {
                    if (monster4.frame < 2) {
                        monster4.lift = (monster4.frame + 1) * 5;
                    }
                    else if (monster4.frame == 2 || monster4.frame == 3) {
                        monster4.lift = 12;
                    }
                    else if (monster4.lift > 3) {
                        monster4.lift = 12 - (monster4.frame - 3) * 5;
                    }
                    if (monster4.frame == 6) {
                        monster4.x = monster4.homeX;
                        monster4.y = monster4.homeY;
                        monster4.lift = 0;
                        monster4.state = 0;
                        monster4.velX = 0;
                        monster4.velY = 0;
                        monster4.stage = 1;
                        monster4.setSpeed(3, 3);
                        for (int j = 0; j < World.projectiles.size(); ++j) {
                            final Fighter fighter2;
                            if ((fighter2 = (Fighter) World.projectiles.get(j)).itemCode == monster4.id) {
                                fighter2.visible = false;
                                monster4.vehicle = fighter2;
                                break;
                            }
                        }
                        if (monster4.vehicle == null) {
                            monster4.finish();
                        }
                    }
                    monster4.direction = 2;
                    monster4.dir = 2;
                }
                else {
                    ++monster4.stageTicks;
                    // Same as state 1 but the start radius is 72 instead of 48.
                    if (monster4.target == null && (Actor.distance(monster4.x, monster4.y, monster4.homeX, monster4.homeY) <= 72 || monster4.stageTicks > 40)) {
                        monster4.velX = (monster4.homeX - monster4.x) / 6;
                        monster4.velY = (monster4.homeY - monster4.y) / 6;
                        monster4.frame = 0;
                        monster4.state = 5;
                        monster4.direction = 2;
                        monster4.dir = 2;
                        monster4.stageTicks = 0;
                    }
                }
            }
            else if (stage == 1) {
                monster4.stageTicks++;
                if (monster4.stageTicks == 20) monster4.setTarget(monster4.x+120, monster4.y);
                if (monster4.stageTicks == 50) monster4.finish();
            }
        }
        else if (vehicleState == 4) {
            final Monster2 monster5 = this;
            if (stage == 0) {
                if (monster5.state == 5) {
                    if (monster5.frame < 2) {
                        monster5.lift = (monster5.frame + 1) * 5;
                    }
                    else if (monster5.frame == 2 || monster5.frame == 3) {
                        monster5.lift = 12;
                    }
                    else if (monster5.lift > 3) {
                        monster5.lift = 12 - (monster5.frame - 3) * 5;
                    }
                    if (monster5.frame == 5) {
                        monster5.lift = 0;
                        monster5.state = 0;
                        monster5.velX = 0;
                        monster5.velY = 0;
                        monster5.stage = 1;
                        monster5.setSpeed(7, 7);
                        monster5.setTarget(monster5.prevX, monster5.prevY);
                    }
                }
                else {
                    // There is no tick fallback here, so the jump waits until the target clears
                    // and the monster is within 48 of home.
                    if (monster5.target == null && Actor.distance(monster5.x, monster5.y, monster5.homeX, monster5.homeY) <= 48) {
                        monster5.velX = 0;
                        // Jumps upward 12 per tick, the opposite direction to state 2.
                        monster5.velY = -12;
                        monster5.frame = 0;
                        monster5.state = 5;
                        monster5.direction = 2;
                        monster5.dir = 2;
                        if (monster5.vehicle != null) {
                            World.projectiles.add(monster5.vehicle);
                            monster5.vehicle = null;
                        }
                    }
                }
            }
            else if (stage == 1) {
                if (monster5.target == null && Actor.distance(monster5.x, monster5.y, monster5.prevX, monster5.prevY) <= 48) monster5.vehicleState = 0;
            }
        }
        // Counts every call whatever the state, including 0, and feeds checkTimeout.
        stateTicks++;
    }

    /**
     * The homeX/homeY parameters are used only by states 2 and 4, while states 1 and 3 derive home
     * from the matching fighter.
     */
    public final void enterState(final byte newState, int homeX, int homeY) {
        vehicleState = newState;
        stageTicks = 0;
        target = null;
        stage = 0;
        // Zero works as a not-found marker below, so a derived home with x or y of 0 also counts
        // as missing.
        this.homeX = 0;
        this.homeY = 0;
        stateTicks = 0;
        if (vehicleState == 1) {
            for (int i = 0; i < World.projectiles.size(); ++i) {
                final Fighter fighter;
                if ((fighter = (Fighter) World.projectiles.get(i)).itemCode == id) {
                    // Home is offset by offsetX against the facing, for example screenX 200 with
                    // offsetX 16 gives 184 when facing 2 and 216 otherwise.
                    this.homeX = fighter.screenX - ((fighter.facing == 2) ? fighter.offsetX : (-fighter.offsetX));
                    this.homeY = fighter.screenY;
                    break;
                }
            }
            // With no matching fighter the monster is flagged removed and the sequence is
            // cancelled before any target is set.
            if (this.homeX == 0 || this.homeY == 0) {
                finish();
                vehicleState = 0;
                return;
            }
            setSpawnTargetOffset();
        }
        else if (vehicleState == 2) {
            this.homeX = homeX;
            this.homeY = homeY;
            // The starting spot is saved so stage 1 can walk back to it.
            prevX = x;
            prevY = y;
            // The sequence starts 80 left of and 24 above home.
            y = this.homeY - 24;
            x = this.homeX - 80;
            vehicle = new Fighter(id, x, y, 0, (byte)direction);
            vehicle.setFrames(skin, colorId);
            refreshTarget();
            // The fighter already in projectiles with this id is removed, so only the carried copy
            // remains.
            for (int k = 0; k < World.projectiles.size(); ++k) {
                final Fighter fighter2;
                if ((fighter2 = (Fighter) World.projectiles.get(k)).itemCode == id) {
                    World.projectiles.remove(fighter2);
                    break;
                }
            }
            setSpeed(3, 3);
            // Walks in at speed 3, and animIndex is set to 4.
            animIndex = 4;
        }
        else if (vehicleState == 3) {
            for (int l = 0; l < World.projectiles.size(); ++l) {
                final Fighter fighter3;
                if ((fighter3 = (Fighter) World.projectiles.get(l)).itemCode == id) {
                    this.homeX = fighter3.screenX - ((fighter3.facing == 2) ? fighter3.offsetX : (-fighter3.offsetX));
                    this.homeY = fighter3.screenY;
                    break;
                }
            }
            if (this.homeX == 0 || this.homeY == 0) {
                finish();
                vehicleState = 0;
                return;
            }
            setSpawnTargetOffset();
        }
        else if (vehicleState == 4) {
            this.homeX = homeX;
            this.homeY = homeY;
            prevX = x;
            prevY = y;
            y = this.homeY;
            // Starts 80 left of home on the same row, unlike state 2's 24 above.
            x = this.homeX - 80;
            refreshTarget();
            vehicle = new Fighter(id, x, y, 0, (byte)direction);
            vehicle.setFrames(skin, colorId);
            for (int m = 0; m < World.projectiles.size(); ++m) {
                final Fighter fighter4;
                if ((fighter4 = (Fighter) World.projectiles.get(m)).itemCode == id) {
                    World.projectiles.remove(fighter4);
                    break;
                }
            }
            setSpeed(3, 3);
            animIndex = 4;
        }
    }

    /**
     * With a linked fighter held over 120 ticks outside phase 4, the state is abandoned. States 1
     * and 3 remove the monster, while 2 and 4 put the fighter back in the projectile list and stay.
     */
    public final void checkTimeout() {
        // Map type 4 never times out, and the check needs a linked vehicle and more than 120
        // ticks.
        if (vehicle != null && Audio.mapType != 4 && stateTicks > 120) {
            if (vehicleState != 1 && vehicleState != 3) {
                if (vehicleState == 2 || vehicleState == 4) {
                    setSpeed(7, 7);
                    World.projectiles.add(vehicle);
                    vehicle = null;
                    stateTicks = 0;
                }
            }
            else {
                finish();
            }
            // vehicleState is cleared in every timeout branch, but stateTicks is reset only for
            // states 2 and 4.
            vehicleState = 0;
        }
    }

    public void refreshTarget() {
        targetX = homeX;
        targetY = homeY;
    }

    public void finish() {
        // Only flags the monster, and removal is left to whoever reads removed.
        removed = true;
    }

    /**
     * State 1 targets 24 left of and 24 below home, for example home (184, 300) gives (160, 324),
     * while state 3 targets 48 above; other states leave the target unchanged.
     */
    public void setSpawnTargetOffset() {
        if (vehicleState == 1) {
            targetX = homeX - 24;
            targetY = homeY + 24;
        }
        else if (vehicleState == 3) {
            targetX = homeX - 24;
            targetY = homeY - 48;
        }
    }

    public void setTarget(final int targetX, final int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Returns World.rallyButton once the map is ready and null before that, so callers must handle
     * null.
     */
    public final Button infoButton() {
        if (Game.map.isReady()) {
            return World.rallyButton;
        }
        return null;
    }
}
