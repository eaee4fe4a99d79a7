/*
 * Drives one enemy per tick. updateMovement steers it around blocked tiles and stops it behind a
 * connected path node. think either picks a wander goal or queues an attack on a nearby type-1
 * actor. setState starts one of four scripted jump modes, filling targetX/targetY, homeX/homeY and
 * the movement goal, and updateState then advances that mode step by step. checkTimeout ends a
 * mode after more than 120 updateState calls. Modes 2 and 4 remove the world node with their id
 * and later add their own node to World.pathNodes, while modes 1 and 3 adopt a node found in that
 * list.
 */
package game4;

import game4.com.silvershield.onepiece.EntityList;

/**
 * Enemy that walks the map, attacks nearby targets and runs scripted jump sequences
 */
public class BossEnemy extends Actor2 {

    public int frameCount = 0;

    /** Ticks counted toward the next attack attempt */
    private int celestialCount;
    /** Ticks since the current mode was set; checked for timeout */
    private int hurtSteps;
    /** Index of the next entry of items used for an attack */
    private int waveIndex;
    public int totalHp = 0;
    public int startX;
    public int startY;
    public EntityList frames = new EntityList();
    public EntityList activeFrames = new EntityList();

    static {
        Static.regClass(71);
    }

    /**
     * Filled by cinitclone when the class loads. Holds six rows of three two-element entries.
     */
    public static short[][][] spawnTable;
    static {
        cinitclone();
    }

    /**
     * Builds a new array literal on each call and replaces spawnTable, so anyone still holding the
     * previous array keeps its entries unchanged.
     */
    public static void cinitclone() {
        short[][][] table = {
            {{4, 11}, {16, 10}, {24, 10}},
            {{9, 9}, {16, 7}, {23, 8}},
            {{11, 9}, {20, 8}, {16, 7}},
            {{7, 9}, {15, 13}, {24, 10}},
            {{11, 11}, {16, 9}, {21, 12}},
            {{10, 11}, {17, 10}, {23, 12}}
        };
        spawnTable = table;
    }

    /**
     * Resolves map collisions while moving, stops against other path nodes and
     * moves the entity off a blocked tile
     */
    public final void updateMovement(boolean isBroadcasting) {
        // While any scripted mode runs, updateState and the goals it sets move the enemy, so the
        // normal collision handling is skipped.
        if (mode != 0) {
            return;
        }

        // Reads the tile the enemy would enter next tick. Value 1 starts the sidestep logic below,
        // and the checks there treat 0 and 2 as open.
        int currentTile = Game.map.tileAt(x + velX, y + velY);
        if (currentTile == 1) {
            Actor2 boss = this;
            // Taking tileIndex modulo the map width gives the column. It stops the sidestep from
            // probing left of column 0 or right of the last column.
            int tileIndex = Game.map.indexAt(boss.x + boss.velX, boss.y + boss.velY);

            if (boss.velY != 0) {
                // When moving vertically into a blocked tile, try to turn left. Both the tile left
                // of the target and the tile left of the current row must be 0 or 2. Then all
                // speed goes sideways and facing becomes 0.
                if (tileIndex % Game.map.width > 0 && (Game.map.tileAt(boss.x + boss.velX - AppState.tileSize, boss.y + boss.velY) == 0 || Game.map.tileAt(boss.x + boss.velX - AppState.tileSize, boss.y + boss.velY) == 2) && (Game.map.tileAt(boss.x + boss.velX - AppState.tileSize, boss.y) == 0 || Game.map.tileAt(boss.x + boss.velX - AppState.tileSize, boss.y) == 2)) {
                    boss.velX = -boss.speed;
                    boss.facing = 0;
                    boss.velY = 0;
                } else if (tileIndex % Game.map.width < Game.map.width - 1 && (Game.map.tileAt(boss.x + boss.velX + AppState.tileSize, boss.y + boss.velY) == 0 || Game.map.tileAt(boss.x + boss.velX + AppState.tileSize, boss.y + boss.velY) == 2) && (Game.map.tileAt(boss.x + boss.velX + AppState.tileSize, boss.y) == 0 || Game.map.tileAt(boss.x + boss.velX + AppState.tileSize, boss.y) == 2)) {
                    boss.velX = boss.speed;
                    boss.facing = 2;
                    boss.velY = 0;
                } else {
                    // Neither side is open, so vertical motion stops and the enemy stands still.
                    boss.velY = 0;
                }
            } else if (boss.velX != 0) {
                // When moving horizontally, try up first (facing 1), then down (facing 3). Each
                // needs the tile above or below both the target and the current position to be
                // open.
                if ((Game.map.tileAt(boss.x + boss.velX, boss.y + boss.velY - AppState.tileSize) == 0 || Game.map.tileAt(boss.x + boss.velX, boss.y + boss.velY - AppState.tileSize) == 2) && (Game.map.tileAt(boss.x, boss.y + boss.velY - AppState.tileSize) == 0 || Game.map.tileAt(boss.x, boss.y + boss.velY - AppState.tileSize) == 2)) {
                    boss.velY = -boss.speed;
                    boss.facing = 1;
                } else if ((Game.map.tileAt(boss.x + boss.velX, boss.y + boss.velY + AppState.tileSize) == 0 || Game.map.tileAt(boss.x + boss.velX, boss.y + boss.velY + AppState.tileSize) == 2) && (Game.map.tileAt(boss.x, boss.y + boss.velY + AppState.tileSize) == 0 || Game.map.tileAt(boss.x, boss.y + boss.velY + AppState.tileSize) == 2)) {
                    boss.velY = boss.speed;
                    boss.facing = 3;
                }
                // Horizontal speed is cleared in every case. If neither vertical side was open,
                // the enemy ends up stopped.
                boss.velX = 0;
            }

            // A stopped enemy drops back to state 0, but state 4 is kept as it is here and in
            // resetMovement.
            if (boss.velX == 0 && boss.velY == 0 && boss.state != 4) {
                boss.state = 0;
            }
        } else if (AppState.state == 4) {
            Actor2 actor = this;
            Actor2 self = this;
            int i;

            // Only an enemy that owns its path node (matching ids) pushes its velocity to the node
            // and checks the others.
            if (actor.pathNode != null && actor.id == pathNode.id) {
                actor.pathNode.setVelocity(actor.velX, actor.velY);

                for (i = 0; i < World.entityList.size(); ++i) {
                    Actor2 testNode = (Actor2) World.entityList.get(i);
                    // Every other actor that owns its node and passes isNear has its node's
                    // velocity zeroed, even when the two nodes are not connected.
                    if (testNode != actor && testNode.pathNode != null && testNode.id == testNode.pathNode.id && Actor2.isNear(testNode.x, testNode.y, 50, 50)) {
                        testNode.pathNode.setVelocity(0, 0);
                        // Stop only when the nodes are connected and the other actor lies ahead in
                        // the direction of travel. For example, velX > 0, own x 100 and other x
                        // 130 stops the enemy. The first match ends the loop.
                        if (Util.areConnected(actor.pathNode, testNode.pathNode) && (actor.velX > 0 && actor.x < testNode.x || actor.velX < 0 && actor.x > testNode.x || actor.velY > 0 && actor.y <= testNode.y || actor.velY < 0 && actor.y > testNode.y)) {
                            if (self.state != 4) {
                                self.state = 0;
                            }

                            self.velX = 0;
                            self.velY = 0;
                            break;
                        }
                    }
                }
            }
        }

        // Standing still on a blocked tile: search outward in growing circles for a free one
        if (velX == 0 && velY == 0 && AppState.isSpawnTile(currentTile = Game.map.tileAt(x, y))) {
            // Coordinates are scaled by 1000 here and divided back before each tile lookup, so
            // Util.cos(angle) * radius is added at that scale. The first ring is probed at radius
            // 24.
            int radius = 24;
            int baseX = x * 1000;
            int baseY = y * 1000;
            int angle = 0;

            boolean placed;
            do {
                placed = false;
                int checkX = baseX + Util.cos(angle) * radius;
                int checkY = baseY + Util.sin(angle) * radius;

                // A probe is accepted only with non-negative coordinates on tile 0 or 2. The loop
                // ends only once such a probe is found.
                if (checkX >= 0 && checkY >= 0 && ((currentTile = Game.map.tileAt(checkX / 1000, checkY / 1000)) == 0 || currentTile == 2)) {
                    x = checkX / 1000;
                    y = checkY / 1000;
                    // Resetting makes the new spot the goal, so the enemy does not walk back onto
                    // the blocked tile.
                    resetMovement();
                    placed = true;
                }

                // Steps of 44 degrees give nine probes per ring (0, 44, …, 352). The next step
                // reaches 396, which wraps to 0 and widens the radius by 24.
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    radius += 24;
                }
            } while (!placed);
        }
    }

    /** Clears movement and makes the current position the goal */
    public void resetMovement() {
        velX = 0;
        velY = 0;
        goalX = x;
        goalY = y;
        // State 2 (set by beginAction) and state 4 survive the reset. Any other state becomes 0.
        if (state != 2 && state != 4) {
            state = 0;
        }
    }

    /** Starts an action with the given targets */
    public final void beginAction(ObjectId dialogue, EntityList sprites) {
        // applyAction runs on the new Action before state becomes 2. While state is 2, think picks
        // no wander goal and resetMovement leaves the state alone.
        action = new Action(dialogue, this, sprites);
        applyAction();
        state = 2;
    }

    /** Queues an action, cancelling any action already in progress */
    public void queueAction(ObjectId dialogue, EntityList sprites) {
        // Any action in progress is cancelled first, so the new MoveEvent added to events does not
        // run alongside it.
        if (currentAction != null) {
            currentAction.cancel();
        }

        events.add(new MoveEvent(this, sprites, dialogue));
    }

    public void think() {
        boolean spawnNearby = false;
        int i = 0;

        // Tries once every 75 ticks with a 1 in 3 chance. phaseOffset spreads enemies over
        // different ticks. It also needs no action in progress and a state other than 2.
        if ((Game.ticks + phaseOffset) % 75 == 0 && Util.nextInt(3) == 0 && state != 2 && currentAction == null) {
            // Picks a random entry of wanderPoints and makes it the goal.
            i = Util.nextInt(wanderPoints.length);
            goalX = wanderPoints[i][0];
            goalY = wanderPoints[i][1];
        } else {
            // The counter advances only on ticks where the wander branch was not taken.
            ++celestialCount;
            // Fires on the 81st counted tick and only when items is set. The counter resets even
            // if no target is found.
            if (celestialCount > 80 && items != null) {
                celestialCount = 0;
                // The goal becomes the current position, so the enemy halts while attacking.
                goalX = x;
                goalY = y;
                EntityList frames = new EntityList();

                for (i = 0; i < World.entityList.size(); ++i) {
                    Actor2 sprite = (Actor2) World.entityList.get(i);
                    // Takes the first type-1 actor within GameState.sightRange. The break means at
                    // most one frame is built.
                    if (Actor2.distance(x, y, sprite.x, sprite.y) < GameState.sightRange && sprite.type == 1) {
                        AnimationFrames frame = new AnimationFrames(sprite.id, sprite.type);
                        // For example, width 30 and height 40 give an offset of (3, 37).
                        frame.setOffset(sprite.width / 10, sprite.height - sprite.width / 10);
                        frames.add(frame);
                        spawnNearby = true;
                        break;
                    }
                }

                if (spawnNearby) {
                    // The attack uses items[waveIndex], and the index then wraps. With three items
                    // it runs 0, 1, 2, 0. It advances only when a target was found.
                    queueAction(new ObjectId((short) -1, this.items[this.waveIndex]), frames);
                    ++this.waveIndex;
                    if (this.waveIndex >= this.items.length) {
                        this.waveIndex = 0;
                    }
                }
            }
        }
    }

    /** Advances the jump sequence of the current mode and ends it when finished */
    public final void updateState() {
        if (mode == 1) {
            BossEnemy boss = this;
            // Phase 0 first walks toward the target point, then jumps onto it (state 5), then
            // settles into phase 1.
            if (phase == 0) {
                if (boss.state == 5) {
                    if (boss.step < 2) {
                        // As step advances, lift traces an arc: 5, 10, 12, 12, 7, 2. At step 6 it
                        // is forced to 0.
                        boss.lift = (boss.step + 1) * 5;
                    } else if (boss.step == 2 || boss.step == 3) {
                        boss.lift = 12;
                    } else if (boss.step > 3) {
                        boss.lift = 12 - (boss.step - 3) * 5;
                    }

                    // At step 6 the enemy snaps exactly to the target point and shrinks to 3x3. It
                    // then adopts and hides the world node carrying its id. Without one, it is
                    // removed.
                    if (boss.step == 6) {
                        boss.x = boss.targetX;
                        boss.y = boss.targetY;
                        boss.goalX = boss.x;
                        boss.goalY = boss.y;
                        boss.lift = 0;
                        boss.state = 0;
                        boss.velX = 0;
                        boss.velY = 0;
                        boss.phase = 1;
                        boss.setSize(3, 3);

                        PathNode testNode;
                        for (int i2 = 0; i2 < World.pathNodes.size(); ++i2) {
                            testNode = (PathNode) World.pathNodes.get(i2);
                            if (testNode.id == boss.id) {
                                testNode.visible = false;
                                boss.pathNode = testNode;
                                break;
                            }
                        }

                        if (boss.pathNode == null) {
                            boss.markRemovable();
                        }
                    }

                    boss.kind = 2;
                    boss.facing = 2;
                } else {
                    ++boss.phaseTicks;
                    // Jumps once within 48 of the target or after more than 40 ticks. Velocity is
                    // one sixth of the remaining distance, truncated. For example, 50 pixels away
                    // gives 8 per tick.
                    if (boss.target == null && (Actor2.distance(boss.x, boss.y, boss.targetX, boss.targetY) <= 48 || boss.phaseTicks > 40)) {
                        boss.velX = (boss.targetX - boss.x) / 6;
                        boss.velY = (boss.targetY - boss.y) / 6;
                        boss.step = 0;
                        boss.state = 5;
                        boss.kind = 2;
                        boss.facing = 2;
                        boss.phaseTicks = 0;
                    }
                }
            } else if (boss.phase == 1) {
                // Phase 1 moves the goal 120 to the right at tick 20 and removes the enemy at tick
                // 50.
                ++boss.phaseTicks;
                if (boss.phaseTicks == 20) {
                    boss.setPosition(boss.x + 120, boss.y);
                }

                if (boss.phaseTicks == 50) {
                    boss.markRemovable();
                }
            }
        } else if (mode == 2) {
            BossEnemy boss = this;
            if (phase == 0) {
                if (boss.state == 5) {
                    // Step 5 ends the jump. The size returns to 7x7 and the goal becomes the
                    // remembered home position.
                    if (boss.step == 5) {
                        boss.lift = 0;
                        boss.state = 0;
                        boss.velX = 0;
                        boss.velY = 0;
                        boss.phase = 1;
                        boss.setSize(7, 7);
                        boss.setPosition(boss.homeX, boss.homeY);
                    } else if (boss.step < 2) {
                        boss.lift = (boss.step + 1) * 5;
                    } else if (boss.step == 2 || boss.step == 3) {
                        boss.lift = 12;
                    } else if (boss.step > 3) {
                        boss.lift = 12 - (boss.step - 3) * 5;
                    }
                } else if (boss.target == null) {
                    ++boss.phaseTicks;
                    // Uses a wider 72-pixel trigger and a shorter timeout of 10 ticks. The jump
                    // falls straight down at 6 per tick, and the enemy's own node goes back into
                    // World.pathNodes.
                    if (Actor2.distance(boss.x, boss.y, boss.targetX, boss.targetY) <= 72 || boss.phaseTicks >= 10) {
                        boss.velX = 0;
                        boss.velY = 6;
                        boss.step = 0;
                        boss.state = 5;
                        boss.kind = 2;
                        boss.facing = 2;
                        if (boss.pathNode != null) {
                            World.pathNodes.add(boss.pathNode);
                            boss.pathNode = null;
                        }
                    }
                }
            } else if (boss.phase == 1 && boss.target == null && Actor2.distance(boss.x, boss.y, boss.homeX, boss.homeY) <= 48) {
                boss.mode = 0;
            }
        } else if (mode == 3) {
            BossEnemy boss = this;
            if (phase == 0) {
                if (boss.state == 5) {
                    if (boss.step < 2) {
                        boss.lift = (boss.step + 1) * 5;
                    } else if (boss.step == 2 || boss.step == 3) {
                        boss.lift = 12;
                    } else if (boss.lift > 3) {
                        boss.lift = 12 - (boss.step - 3) * 5;
                    }

                    if (boss.step == 6) {
                        boss.x = boss.targetX;
                        boss.y = boss.targetY;
                        boss.lift = 0;
                        boss.state = 0;
                        boss.velX = 0;
                        boss.velY = 0;
                        boss.phase = 1;
                        boss.setSize(3, 3);

                        PathNode testNode;
                        for (int i = 0; i < World.pathNodes.size(); ++i) {
                            testNode = (PathNode) World.pathNodes.get(i);
                            if (testNode.id == boss.id) {
                                testNode.visible = false;
                                boss.pathNode = testNode;
                                break;
                            }
                        }

                        if (boss.pathNode == null) {
                            boss.markRemovable();
                        }
                    }

                    boss.kind = 2;
                    boss.facing = 2;
                } else {
                    // Same approach as mode 1, but it triggers within 72 pixels instead of 48.
                    ++boss.phaseTicks;
                    if (boss.target == null && (Actor2.distance(boss.x, boss.y, boss.targetX, boss.targetY) <= 72 || boss.phaseTicks > 40)) {
                        boss.velX = (boss.targetX - boss.x) / 6;
                        boss.velY = (boss.targetY - boss.y) / 6;
                        boss.step = 0;
                        boss.state = 5;
                        boss.kind = 2;
                        boss.facing = 2;
                        boss.phaseTicks = 0;
                    }
                }
            } else if (boss.phase == 1) {
                ++boss.phaseTicks;
                if (boss.phaseTicks == 20) {
                    boss.setPosition(boss.x + 120, boss.y);
                }

                if (boss.phaseTicks == 50) {
                    boss.markRemovable();
                }
            }
        } else if (mode == 4) {
            BossEnemy boss = this;
            if (phase == 0) {
                if (boss.state == 5) {
                    if (boss.step < 2) {
                        boss.lift = (boss.step + 1) * 5;
                    } else if (boss.step == 2 || boss.step == 3) {
                        boss.lift = 12;
                    } else if (boss.lift > 3) {
                        boss.lift = 12 - (boss.step - 3) * 5;
                    }

                    if (boss.step == 5) {
                        boss.lift = 0;
                        boss.state = 0;
                        boss.velX = 0;
                        boss.velY = 0;
                        boss.phase = 1;
                        boss.setSize(7, 7);
                        boss.setPosition(boss.homeX, boss.homeY);
                    }
                } else if (boss.target == null && Actor2.distance(boss.x, boss.y, boss.targetX, boss.targetY) <= 48) {
                    boss.velX = 0;
                    boss.velY = -12;
                    boss.step = 0;
                    boss.state = 5;
                    boss.kind = 2;
                    boss.facing = 2;
                    if (boss.pathNode != null) {
                        World.pathNodes.add(boss.pathNode);
                        boss.pathNode = null;
                    }
                }
            } else if (boss.phase == 1 && boss.target == null && Actor2.distance(boss.x, boss.y, boss.homeX, boss.homeY) <= 48) {
                boss.mode = 0;
            }
        }

        // Counts every call in any mode. checkTimeout compares it against 120, and setState resets
        // it.
        ++hurtSteps;
    }

    /** Switches the mode and selects the target point it moves to */
    public final void setState(byte mode, int x, int y) {
        // Clears all per-mode progress, so a new mode always starts at phase 0 with no target
        // point.
        this.mode = mode;
        phaseTicks = 0;
        target = null;
        phase = 0;
        targetX = 0;
        targetY = 0;
        hurtSteps = 0;
        if (this.mode == 1) {
            for (int i = 0; i < World.pathNodes.size(); ++i) {
                PathNode testNode = (PathNode) World.pathNodes.get(i);
                if (testNode.id == id) {
                    // The target sits offsetX away from the node, on a side that depends on its
                    // facing. For example, a node at x 200 with offsetX 16 gives 184 when facing
                    // is 2, otherwise 216.
                    targetX = testNode.x - (testNode.facing == 2 ? testNode.offsetX : -testNode.offsetX);
                    targetY = testNode.y;
                    break;
                }
            }

            // A zero coordinate is taken to mean no node matched. The enemy is then removed and
            // the mode is dropped.
            if (targetX != 0 && targetY != 0) {
                setPendingMove();
            } else {
                markRemovable();
                this.mode = 0;
            }
        } else {
            PathNode testNode;
            if (this.mode == 2) {
                // The x and y parameters shadow the fields, so this.x and this.y refer to the
                // enemy's own position.
                this.targetX = x;
                this.targetY = y;
                homeX = this.x;
                homeY = this.y;
                // Remembers the old position as home, then places the enemy 80 left of and 24 off
                // the target. For example, target (300, 200) gives (220, 176).
                this.y = this.targetY - 24;
                this.x = this.targetX - 80;
                pathNode = new PathNode(id, this.x, this.y, 0, (byte) kind);
                pathNode.setSprites(images, palette);
                // The goal becomes the target point. The world node with the same id is then
                // removed, so only the enemy's new node exists while the mode runs.
                setHomeTarget();

                for (int i = 0; i < World.pathNodes.size(); ++i) {
                    testNode = (PathNode) World.pathNodes.get(i);
                    if (testNode.id == id) {
                        World.pathNodes.remove(testNode);
                        break;
                    }
                }

                setSize(3, 3);
                spriteIndex = 4;
            } else if (this.mode == 3) {
                for (int i = 0; i < World.pathNodes.size(); ++i) {
                    testNode = (PathNode) World.pathNodes.get(i);
                    if (testNode.id == id) {
                        targetX = testNode.x - (testNode.facing == 2 ? testNode.offsetX : -testNode.offsetX);
                        targetY = testNode.y;
                        break;
                    }
                }

                if (targetX != 0 && targetY != 0) {
                    setPendingMove();
                } else {
                    markRemovable();
                    this.mode = 0;
                }
            } else if (this.mode == 4) {
                this.targetX = x;
                this.targetY = y;
                homeX = this.x;
                homeY = this.y;
                this.y = this.targetY;
                // Like mode 2, but the enemy is placed on the target's row, 80 to its left.
                this.x = this.targetX - 80;
                setHomeTarget();
                pathNode = new PathNode(id, this.x, this.y, 0, (byte) kind);
                pathNode.setSprites(images, palette);

                for (int i = 0; i < World.pathNodes.size(); ++i) {
                    testNode = (PathNode) World.pathNodes.get(i);
                    if (testNode.id == id) {
                        World.pathNodes.remove(testNode);
                        break;
                    }
                }

                setSize(3, 3);
                spriteIndex = 4;
            }
        }
    }

    /** Ends the current mode once it has run for too long */
    public final void checkTimeout() {
        // Applies only while the enemy holds a path node, AppState.state is not 4 and more than
        // 120 updateState calls have passed since setState.
        if (pathNode != null && AppState.state != 4 && hurtSteps > 120) {
            // Modes 1 and 3 are removed. Modes 2 and 4 regain 7x7 size and return their node to the
            // world list.
            if (mode == 1 || mode == 3) {
                markRemovable();
            } else if (mode == 2 || mode == 4) {
                setSize(7, 7);
                World.pathNodes.add(pathNode);
                pathNode = null;
                hurtSteps = 0;
            }

            // Every timed-out mode ends here, including ones the branches above do not handle.
            // Only modes 2 and 4 also reset hurtSteps.
            mode = 0;
        }
    }

    /** Makes the target point the movement goal */
    public void setHomeTarget() {
        // Despite its name, this sets the goal to the target point, not to homeX/homeY. setState
        // calls it for modes 2 and 4.
        goalX = targetX;
        goalY = targetY;
    }

    public void markRemovable() {
        removable = true;
    }

    /** Sets the movement goal next to the target point for modes 1 and 3 */
    public void setPendingMove() {
        // For example, a target of (184, 100) gives goal (160, 124) in mode 1 and (160, 52) in
        // mode 3. Other modes leave the goal unchanged.
        if (mode == 1) {
            goalX = targetX - 24;
            goalY = targetY + 24;
        } else if (mode == 3) {
            goalX = targetX - 24;
            goalY = targetY - 48;
        }
    }

    /**
     * Only the goal changes here, and the enemy moves there over later ticks. updateState relies
     * on this both to send it 120 to the right and to send it home.
     */
    public void setPosition(int x, int y) {
        goalX = x;
        goalY = y;
    }

    public final Button getActiveLayer() {
        // Returns null whenever the map is not active, so callers must handle a missing layer.
        return Game.map.isActive() ? World.scene : null;
    }

}
