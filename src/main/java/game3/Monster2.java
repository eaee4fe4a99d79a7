package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * Actor driven by a per-tick state machine: updateMovement steers it, think picks targets, and
 * updateState runs the scripted sequences for states 1 to 4 that enterState starts.
 */
public class Monster2 extends Actor {

    /**
     * Six groups of three (x, y) pairs, built once by the static block.
     */
    public static short[][][] spawnTable;
    public int idleTicks = 0;
    private int wanderTicks;
    private int patrolIndex;
    public int pauseTicks = 0;
    public int spawnX;
    public int spawnY;
	public EntityList pendingMessages = new EntityList();
	public EntityList pendingReplies = new EntityList();
    private int stateTicks;

    static {
        // Registration runs before the table is filled, so the table is still null during
        // regClass.
        Static.regClass(71);
        cinitclone();
    }

    public static void cinitclone() {
        spawnTable = new short[][][] { new short[][] { new short[] { 4, 11 }, new short[] { 16, 10 }, new short[] { 24, 10 } }, new short[][] { new short[] { 9, 9 }, new short[] { 16, 7 }, new short[] { 23, 8 } }, new short[][] { new short[] { 11, 9 }, new short[] { 20, 8 }, new short[] { 16, 7 } },
                new short[][] { new short[] { 7, 9 }, new short[] { 15, 13 }, new short[] { 24, 10 } }, new short[][] { new short[] { 11, 11 }, new short[] { 16, 9 }, new short[] { 21, 12 } }, new short[][] { new short[] { 10, 11 }, new short[] { 17, 10 }, new short[] { 23, 12 } } };
    }

    /**
     * Does nothing unless the monster is in free state 0. The scripted states move it themselves.
     */
    public final void updateMovement(boolean force) {
        if (state != 0) {
            return;
        }
        int destTile;
        // Tile 1 straight ahead blocks the step, so the monster tries to slide around it instead.
        if ((destTile = Game.map.tileAt(posX + dx, posY + dy)) == 1) {
            final Actor self = this;
            final int destCell = Game.map.cellIndex(self.posX + self.dx, self.posY + self.dy);
            // Moving vertically: sidestep left, else right, else stop. A side only counts when
            // both the diagonal cell and the cell beside the current position are 0 or 2.
            if (self.dy != 0) {
                // The column test (cell index modulo map width) keeps the left probe from wrapping
                // to the previous row.
                if (destCell % Game.map.width > 0 && (Game.map.tileAt(self.posX + self.dx - Audio.cellSize, self.posY + self.dy) == 0 || Game.map.tileAt(self.posX + self.dx - Audio.cellSize, self.posY + self.dy) == 2) && (Game.map.tileAt(self.posX + self.dx - Audio.cellSize, self.posY) == 0 || Game.map.tileAt(self.posX + self.dx - Audio.cellSize, self.posY) == 2)) {
                    self.dx = -self.speed;
                    self.facingDir = 0;
                    self.dy = 0;
                }
                else if (destCell % Game.map.width < Game.map.width - 1 && (Game.map.tileAt(self.posX + self.dx + Audio.cellSize, self.posY + self.dy) == 0 || Game.map.tileAt(self.posX + self.dx + Audio.cellSize, self.posY + self.dy) == 2) && (Game.map.tileAt(self.posX + self.dx + Audio.cellSize, self.posY) == 0 || Game.map.tileAt(self.posX + self.dx + Audio.cellSize, self.posY) == 2)) {
                    self.dx = self.speed;
                    self.facingDir = 2;
                    self.dy = 0;
                }
                else {
                    self.dy = 0;
                }
            }
            else if (self.dx != 0) {
                // Moving horizontally: go up unless either upward probe hits a tile other than 0
                // or 2. In that case go down if both downward probes are free. Otherwise dx still
                // becomes zero and the monster stops.
                if ((Game.map.tileAt(self.posX + self.dx, self.posY + self.dy - Audio.cellSize) != 0 && Game.map.tileAt(self.posX + self.dx, self.posY + self.dy - Audio.cellSize) != 2) || (Game.map.tileAt(self.posX, self.posY + self.dy - Audio.cellSize) != 0 && Game.map.tileAt(self.posX, self.posY + self.dy - Audio.cellSize) != 2)) {
                    if ((Game.map.tileAt(self.posX + self.dx, self.posY + self.dy + Audio.cellSize) == 0 || Game.map.tileAt(self.posX + self.dx, self.posY + self.dy + Audio.cellSize) == 2) && (Game.map.tileAt(self.posX, self.posY + self.dy + Audio.cellSize) == 0 || Game.map.tileAt(self.posX, self.posY + self.dy + Audio.cellSize) == 2)) {
                        self.dy = self.speed;
                        self.facingDir = 3;
                    }
                }
                else {
                    self.dy = -self.speed;
                    self.facingDir = 1;
                }
                self.dx = 0;
            }
            // With no motion left it drops to idle, except in actState 4, which is never
            // overwritten here.
            if (self.dx == 0 && self.dy == 0 && self.actState != 4) {
                self.actState = 0;
            }
        }
        else if (Audio.phase == 4) {
            final Actor self = this;
            final Actor owner = this;
            if (self.linkedFighter != null && self.id == self.linkedFighter.itemCode) {
                self.linkedFighter.placeLeftLabel(self.dx, self.dy);
                for (int i = 0; i < World.units.size(); ++i) {
                    final Actor other;
                    if ((other = (Actor) World.units.get(i)) != self && other.linkedFighter != null && other.id == other.linkedFighter.itemCode && Actor.isNear(other.posX, other.posY, 50, 50)) {
                        other.linkedFighter.placeLeftLabel(0, 0);
                        // A same-team fighter close by and lying in the direction of travel halts
                        // this monster. The first such hit ends the scan.
                        if (MathUtil.sameTeam(self.linkedFighter, other.linkedFighter) && ((self.dx > 0 && self.posX < other.posX) || (self.dx < 0 && self.posX > other.posX) || (self.dy > 0 && self.posY <= other.posY) || (self.dy < 0 && self.posY > other.posY))) {
                            if (owner.actState != 4) {
                                owner.actState = 0;
                            }
                            owner.dx = 0;
                            owner.dy = 0;
                            break;
                        }
                    }
                }
            }
        }
        int hereTile;
        // Standing on a blocked tile: search outward in growing circles for a free tile (0 or 2).
        if (dx == 0 && dy == 0 && Audio.isClear(hereTile = Game.map.tileAt(posX, posY))) {
            // Positions are scaled by 1000 so the sine and cosine products keep sub-tile
            // precision. The position is divided back by 1000 when a candidate is tested.
            int spiralRadius = 24;
            final int baseX = posX * 1000;
            final int baseY = posY * 1000;
            int placed = 0;
            int angle = 0;
            do {
                placed = 0;
                final int newX = baseX + MathUtil.cos(angle) * spiralRadius;
                final int newY = baseY + MathUtil.sin(angle) * spiralRadius;
                int probeTile;
                // Negative coordinates are skipped rather than clamped.
                if (newX >= 0 && newY >= 0 && ((probeTile = Game.map.tileAt(newX / 1000, newY / 1000)) == 0 || probeTile == 2)) {
                    posX = newX / 1000;
                    posY = newY / 1000;
                    resetTarget();
                    placed = 1;
                }
                // 44-degree steps give nine samples per ring (0 to 352). After a full ring the
                // radius grows by 24. The loop exits only once a free tile is found.
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    spiralRadius += 24;
                }
            } while (placed == 0);
        }
    }

    /**
     * Drops any pending move so the monster stays put. Attack (2) and 4 states survive the reset.
     */
    public void resetTarget() {
        dy = 0;
        dx = 0;
        targetX = posX;
        targetY = posY;
        if (actState != 2 && actState != 4) {
            actState = 0;
        }
    }

    /**
     * The attack is only queued in nextAttack, and actState 2 marks it as attacking.
     */
    public final void beginAttack(final Character character, final EntityList list) {
        nextAttack = new Attack(character, this, list);
        refresh();
        actState = 2;
    }

    /**
     * A running attack is cancelled before the new task is queued, so it is not superseded
     * silently.
     */
    public void postAction(final Character character, final EntityList list) {
        if (currentAttack != null) {
            currentAttack.cancel();
        }
        events.add(new Task(this, list, character));
    }

    public void think() {
        // On roughly one tick in 75 (offset per monster by phaseOffset), with a one-in-three
        // chance, it retargets to a random wander point. This happens only when not in actState 2
        // and only while currentAttack is set. The rest of think is then skipped that tick.
        if ((Game.tickCount + phaseOffset) % 75 == 0 && MathUtil.randomInt(3) == 0 && actState != 2 && currentAttack != null) {
            final int pick = MathUtil.randomInt(Actor.wanderPoints.length);
            targetX = Actor.wanderPoints[pick][0];
            targetY = Actor.wanderPoints[pick][1];
            return;
        }
        ++wanderTicks;
        // Every 81 ticks, if it has spawn icons, it stops and posts one action at the first side-1
        // unit within sight range. It then returns.
        if (wanderTicks > 80 && spawnIcons != null) {
            wanderTicks = 0;
            targetX = posX;
            targetY = posY;
            final EntityList list = new EntityList();
            for (int i = 0; i < World.units.size(); ++i) {
                final Actor actor;
                if (Actor.distance(posX, posY, (actor = (Actor) World.units.get(i)).posX, actor.posY) < Hero.sightRange && actor.side == 1) {
                    final SpawnEntry entry;
                    (entry = new SpawnEntry(actor.id, actor.side)).setRange(actor.spawnOffset / 10, actor.baseY - actor.spawnOffset / 10);
                    list.add(entry);
                    this.postAction(new Character((short) -1, spawnIcons[patrolIndex]), list);
                    // The icons rotate round-robin, wrapping to 0 after the last one.
                    ++patrolIndex;
                    if (patrolIndex >= spawnIcons.length) {
                        patrolIndex = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * States 1 and 3 walk to home, play a jump, take over the matching fighter and then leave.
     * States 2 and 4 jump out, hand the fighter back and return to where they stood before.
     */
    public final void updateState() {
        if (state == 1) {
            final Monster2 monster2 = this;
            if (stage == 0) {
                if (monster2.actState == 5) {
                    if (monster2.frame < 2) {
                        // The lean profile across frames 0 to 5 is 5, 10, 12, 12, 7, 2.
                        monster2.lean = (monster2.frame + 1) * 5;
                    }
                    else if (monster2.frame == 2 || monster2.frame == 3) {
                        monster2.lean = 12;
                    }
                    else if (monster2.frame > 3) {
                        monster2.lean = 12 - (monster2.frame - 3) * 5;
                    }
                    // Frame 6 lands exactly on home whatever rounding the per-frame step left.
                    if (monster2.frame == 6) {
                        monster2.posX = monster2.homeX;
                        monster2.posY = monster2.homeY;
                        monster2.targetX = monster2.posX;
                        monster2.targetY = monster2.posY;
                        monster2.lean = 0;
                        monster2.actState = 0;
                        monster2.dx = 0;
                        monster2.dy = 0;
                        monster2.stage = 1;
                        monster2.setSpawnTarget(3, 3);
                        for (int i = 0; i < World.projectiles.size(); ++i) {
                            final Fighter fighter;
                            if ((fighter = (Fighter) World.projectiles.get(i)).itemCode == monster2.id) {
                                // The projectile is hidden and kept as linkedFighter. With no
                                // match the monster is removed.
                                fighter.visible = false;
                                monster2.linkedFighter = fighter;
                                break;
                            }
                        }
                        if (monster2.linkedFighter == null) {
                            monster2.finish();
                        }
                    }
                    monster2.anim = 2;
                    monster2.facingDir = 2;
                }
                else {
                    ++monster2.stageTicks;
                    // The jump starts when the monster is within 48 of home or after more than 40
                    // ticks, but only while guard is null.
                    if (monster2.guard == null && (Actor.distance(monster2.posX, monster2.posY, monster2.homeX, monster2.homeY) <= 48 || monster2.stageTicks > 40)) {
                        // Integer division by 6 spreads the gap over the jump frames. A gap of 60
                        // moves 10 per frame.
                        monster2.dx = (monster2.homeX - monster2.posX) / 6;
                        monster2.dy = (monster2.homeY - monster2.posY) / 6;
                        monster2.frame = 0;
                        monster2.actState = 5;
                        monster2.anim = 2;
                        monster2.facingDir = 2;
                        monster2.stageTicks = 0;
                    }
                }
            } else if (stage == 1) {
                monster2.stageTicks++;
                // 20 ticks after landing it walks 120 to the right, and at 50 ticks it is flagged
                // for removal.
                if (monster2.stageTicks == 20) monster2.setTarget(monster2.posX+120, monster2.posY);
                if (monster2.stageTicks == 50) monster2.finish();
            }
        }
        else if (state == 2) {
            final Monster2 monster3 = this;
            if (stage == 0) {
                if (monster3.actState == 5) {
                    // Frame 5 ends the jump and heads back to the position saved on entry.
                    if (monster3.frame == 5) {
                        monster3.lean = 0;
                        monster3.actState = 0;
                        monster3.dx = 0;
                        monster3.dy = 0;
                        monster3.stage = 1;
                        monster3.setSpawnTarget(7, 7);
                        monster3.setTarget(monster3.prevX, monster3.prevY);
                    }
                    else if (monster3.frame < 2) {
                        monster3.lean = (monster3.frame + 1) * 5;
                    }
                    else if (monster3.frame == 2 || monster3.frame == 3) {
                        monster3.lean = 12;
                    }
                    else if (monster3.frame > 3) {
                        monster3.lean = 12 - (monster3.frame - 3) * 5;
                    }
                }
                else if (monster3.guard == null) {
                    ++monster3.stageTicks;
                    if (Actor.distance(monster3.posX, monster3.posY, monster3.homeX, monster3.homeY) <= 72 || monster3.stageTicks >= 10) {
                        monster3.dx = 0;
                        monster3.dy = 6;
                        monster3.frame = 0;
                        monster3.actState = 5;
                        monster3.anim = 2;
                        monster3.facingDir = 2;
                        if (monster3.linkedFighter != null) {
                            // The fighter goes back into the projectile list before the link is
                            // cleared.
                            World.projectiles.add(monster3.linkedFighter);
                            monster3.linkedFighter = null;
                        }
                    }
                }
            } else if (stage == 1) {
                // Within 48 of the saved position it returns to free state 0.
                if (monster3.guard == null && Actor.distance(monster3.posX, monster3.posY, monster3.prevX, monster3.prevY) <= 48) monster3.state = 0;
            }
        }
        else if (state == 3) {
            final Monster2 monster4 = this;
            if (stage == 0) {
                if (monster4.actState == 5) {
                    if (monster4.frame < 2) {
                        monster4.lean = (monster4.frame + 1) * 5;
                    }
                    else if (monster4.frame == 2 || monster4.frame == 3) {
                        monster4.lean = 12;
                    }
                    else if (monster4.lean > 3) {
                        monster4.lean = 12 - (monster4.frame - 3) * 5;
                    }
                    if (monster4.frame == 6) {
                        monster4.posX = monster4.homeX;
                        monster4.posY = monster4.homeY;
                        monster4.lean = 0;
                        monster4.actState = 0;
                        monster4.dx = 0;
                        monster4.dy = 0;
                        monster4.stage = 1;
                        monster4.setSpawnTarget(3, 3);
                        for (int j = 0; j < World.projectiles.size(); ++j) {
                            final Fighter fighter2;
                            if ((fighter2 = (Fighter) World.projectiles.get(j)).itemCode == monster4.id) {
                                fighter2.visible = false;
                                monster4.linkedFighter = fighter2;
                                break;
                            }
                        }
                        if (monster4.linkedFighter == null) {
                            monster4.finish();
                        }
                    }
                    monster4.anim = 2;
                    monster4.facingDir = 2;
                }
                else {
                    ++monster4.stageTicks;
                    if (monster4.guard == null && (Actor.distance(monster4.posX, monster4.posY, monster4.homeX, monster4.homeY) <= 72 || monster4.stageTicks > 40)) {
                        monster4.dx = (monster4.homeX - monster4.posX) / 6;
                        monster4.dy = (monster4.homeY - monster4.posY) / 6;
                        monster4.frame = 0;
                        monster4.actState = 5;
                        monster4.anim = 2;
                        monster4.facingDir = 2;
                        monster4.stageTicks = 0;
                    }
                }
            }
            else if (stage == 1) {
                monster4.stageTicks++;
                if (monster4.stageTicks == 20) monster4.setTarget(monster4.posX+120, monster4.posY);
                if (monster4.stageTicks == 50) monster4.finish();
            }
        }
        else if (state == 4) {
            final Monster2 monster5 = this;
            if (stage == 0) {
                if (monster5.actState == 5) {
                    if (monster5.frame < 2) {
                        monster5.lean = (monster5.frame + 1) * 5;
                    }
                    else if (monster5.frame == 2 || monster5.frame == 3) {
                        monster5.lean = 12;
                    }
                    else if (monster5.lean > 3) {
                        monster5.lean = 12 - (monster5.frame - 3) * 5;
                    }
                    if (monster5.frame == 5) {
                        monster5.lean = 0;
                        monster5.actState = 0;
                        monster5.dx = 0;
                        monster5.dy = 0;
                        monster5.stage = 1;
                        monster5.setSpawnTarget(7, 7);
                        monster5.setTarget(monster5.prevX, monster5.prevY);
                    }
                }
                else {
                    if (monster5.guard == null && Actor.distance(monster5.posX, monster5.posY, monster5.homeX, monster5.homeY) <= 48) {
                        monster5.dx = 0;
                        // State 4 jumps upward at 12 per frame, while state 2 drops at 6.
                        monster5.dy = -12;
                        monster5.frame = 0;
                        monster5.actState = 5;
                        monster5.anim = 2;
                        monster5.facingDir = 2;
                        if (monster5.linkedFighter != null) {
                            World.projectiles.add(monster5.linkedFighter);
                            monster5.linkedFighter = null;
                        }
                    }
                }
            }
            else if (stage == 1) {
                if (monster5.guard == null && Actor.distance(monster5.posX, monster5.posY, monster5.prevX, monster5.prevY) <= 48) monster5.state = 0;
            }
        }
        stateTicks++;
    }

    /**
     * Resets the per-state counters and home. The homeX and homeY arguments are used only by
     * states 2 and 4.
     */
    public final void enterState(final byte newState, int homeX, int homeY) {
        state = newState;
        stageTicks = 0;
        guard = null;
        stage = 0;
        this.homeX = 0;
        this.homeY = 0;
        stateTicks = 0;
        if (state == 1) {
            for (int i = 0; i < World.projectiles.size(); ++i) {
                final Fighter fighter;
                if ((fighter = (Fighter) World.projectiles.get(i)).itemCode == id) {
                    // Home is the fighter's screen position shifted by offsetX toward the side it
                    // faces, subtracted when facing is 2 and added otherwise.
                    this.homeX = fighter.screenX - ((fighter.facing == 2) ? fighter.offsetX : (-fighter.offsetX));
                    this.homeY = fighter.screenY;
                    break;
                }
            }
            // Zero in either coordinate is read as no matching projectile, so the monster is
            // removed and returns to state 0.
            if (this.homeX == 0 || this.homeY == 0) {
                finish();
                state = 0;
                return;
            }
            setSpawnTargetOffset();
        }
        else if (state == 2) {
            this.homeX = homeX;
            this.homeY = homeY;
            prevX = posX;
            prevY = posY;
            // The monster starts 80 left of and 24 above home, with a fresh fighter in its image.
            // Any existing projectile with this id is taken out of the list.
            posY = this.homeY - 24;
            posX = this.homeX - 80;
            linkedFighter = new Fighter(id, posX, posY, 0, (byte)anim);
            linkedFighter.setFrames(frames, frameRow);
            refreshTarget();
            for (int k = 0; k < World.projectiles.size(); ++k) {
                final Fighter fighter2;
                if ((fighter2 = (Fighter) World.projectiles.get(k)).itemCode == id) {
                    World.projectiles.remove(fighter2);
                    break;
                }
            }
            setSpawnTarget(3, 3);
            animIndex = 4;
        }
        else if (state == 3) {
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
                state = 0;
                return;
            }
            setSpawnTargetOffset();
        }
        else if (state == 4) {
            this.homeX = homeX;
            this.homeY = homeY;
            prevX = posX;
            prevY = posY;
            posY = this.homeY;
            posX = this.homeX - 80;
            refreshTarget();
            linkedFighter = new Fighter(id, posX, posY, 0, (byte)anim);
            linkedFighter.setFrames(frames, frameRow);
            for (int m = 0; m < World.projectiles.size(); ++m) {
                final Fighter fighter4;
                if ((fighter4 = (Fighter) World.projectiles.get(m)).itemCode == id) {
                    World.projectiles.remove(fighter4);
                    break;
                }
            }
            setSpawnTarget(3, 3);
            animIndex = 4;
        }
    }

    /**
     * With a linked fighter held over 120 ticks outside phase 4, the state is abandoned. States 1
     * and 3 remove the monster, while 2 and 4 drop the fighter and stay.
     */
    public final void checkTimeout() {
        if (linkedFighter != null && Audio.phase != 4 && stateTicks > 120) {
            if (state != 1 && state != 3) {
                if (state == 2 || state == 4) {
                    setSpawnTarget(7, 7);
                    linkedFighter = null;
                    stateTicks = 0;
                }
            }
            else {
                finish();
            }
            state = 0;
        }
    }

    public void refreshTarget() {
        targetX = homeX;
        targetY = homeY;
    }

    public void finish() {
        // Only flags the monster, and removal is left to whoever reads removeFlag.
        removeFlag = true;
    }

    /**
     * The approach point depends on state: 24 left and 24 below home for state 1, 24 left and 48
     * above for state 3.
     */
    public void setSpawnTargetOffset() {
        if (state == 1) {
            targetX = homeX - 24;
            targetY = homeY + 24;
        }
        else if (state == 3) {
            targetX = homeX - 24;
            targetY = homeY - 48;
        }
    }

    public void setTarget(final int targetX, final int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Returns null until the map is ready.
     */
    public final Button getScene() {
        if (Game.map.isReady()) {
            return World.rallyButton;
        }
        return null;
    }
}
