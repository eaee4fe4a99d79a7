/*
 * Drives one enemy actor in three ways: per-frame movement that turns around blocking tiles and
 * recovers when stopped, a wander and support AI that posts move requests built from beacons, and
 * a scripted mode machine. setState picks actionMode 1 to 4 and seeds the targets. updateState
 * then advances subPhase, actState and the step-based animation on each call, and checkTimeout
 * abandons a held-creature mode once its timer runs long. All of these share inherited Actor
 * fields such as actionMode, actState, velX/velY, destX/destY and bodyCreature. updatePosition
 * returns at once while actionMode is nonzero, so scripted modes and free movement never run
 * together.
 */
package game2;

import game2.com.silvershield.onepiece.Group;

/**
 * Enemy unit with scripted movement modes and wander/support AI.
 */
public class Enemy2 extends Actor {
    public int counter = 0;
    /**
     * Six rows of three short pairs, replaced by each call to cinitclone.
     */
    public static short[][][] spawnTable;

    /**
     * Counts updateAi calls since the last support scan; once it passes 80 a scan runs and the
     * counter resets.
     */
    private int idleTimer;
    /**
     * Index into beacons for the next support request, advanced round-robin and wrapped to 0 at
     * beacons.length.
     */
    private int nextBeaconIndex;
    public int secondCounter = 0;
    public int firstValue;
    public int secondValue;

    public Group firstGroup = new Group();
    public Group secondGroup = new Group();

    /**
     * Counts updateState calls since setState; checkTimeout abandons the mode once this exceeds
     * 120.
     */
    private int stateTimer;

    static {
        // Registers the class with Static and fills spawnTable as soon as the class is
        // initialised.
        Static.regClass(71);
        cinitclone();
    }

    /** Initializes the static tables. */
    public static void cinitclone() {
        // Assigns a new array on every call, so references taken earlier keep the old contents.
        spawnTable = new short[][][]{
                {{4, 11}, {16, 10}, {24, 10}},
                {{9, 9}, {16, 7}, {23, 8}},
                {{11, 9}, {20, 8}, {16, 7}},
                {{7, 9}, {15, 13}, {24, 10}},
                {{11, 11}, {16, 9}, {21, 12}},
                {{10, 11}, {17, 10}, {23, 12}},
        };
    }

    // --- Core update ---

    public final void updatePosition(boolean isWaiting) {
        // Free movement only applies in actionMode 0; the scripted modes set their own velocities
        // in updateState.
        if (actionMode != 0) {
            return;
        }

        // A tile value of 1 at the next position blocks the move; every probe below treats only 0
        // and 2 as enterable.
        if (Game.map.tileAt(x + velX, y + velY) == 1) {
            // The tile index modulo map width gives the column, which keeps the sideways probes
            // inside the left and right map edges.
            int currentTileX = Game.map.tileIndex(x + velX, y + velY);

            // Try direction movement first (left or right)
            if (velY != 0) {
                // When moving vertically into a wall, left is tried first, then right. A side is
                // taken only if both the tile beside the blocked cell and the tile beside the
                // current row are 0 or 2, so the unit does not cut a corner.
                if ((currentTileX % Game.map.width) > 0
                        && (Game.map.tileAt(x + velX - AppState.tileSize, y + velY) == 0
                        || Game.map.tileAt(x + velX - AppState.tileSize, y + velY) == 2)
                        && (Game.map.tileAt(x + velX - AppState.tileSize, y) == 0
                        || Game.map.tileAt(x + velX - AppState.tileSize, y) == 2)) {
                    velX = -speed;
                    moveDir = 0;
                    velY = 0;
                } else if ((currentTileX % Game.map.width) < Game.map.width - 1
                        && (Game.map.tileAt(x + velX + AppState.tileSize, y + velY) == 0
                        || Game.map.tileAt(x + velX + AppState.tileSize, y + velY) == 2)
                        && (Game.map.tileAt(x + velX + AppState.tileSize, y) == 0
                        || Game.map.tileAt(x + velX + AppState.tileSize, y) == 2)) {
                    velX = speed;
                    moveDir = 2;
                    velY = 0;
                } else {
                    // Neither side is open, so the vertical motion simply stops.
                    velY = 0;
                }
            } else if (velX != 0) {
                // Try vertical movement (up or down)
                if ((Game.map.tileAt(x + velX, y + velY - AppState.tileSize) == 0
                        || Game.map.tileAt(x + velX, y + velY - AppState.tileSize) == 2)
                        && (Game.map.tileAt(x, y + velY - AppState.tileSize) == 0
                        || Game.map.tileAt(x, y + velY - AppState.tileSize) == 2)) {
                    // When moving horizontally into a wall, up is tried before down, with the same
                    // two-tile corner check as the sideways case.
                    velY = -speed;
                    moveDir = 1;
                } else if ((Game.map.tileAt(x + velX, y + velY + AppState.tileSize) == 0
                        || Game.map.tileAt(x + velX, y + velY + AppState.tileSize) == 2)
                        && (Game.map.tileAt(x, y + velY + AppState.tileSize) == 0
                        || Game.map.tileAt(x, y + velY + AppState.tileSize) == 2)) {
                    velY = speed;
                    moveDir = 3;
                }
                // Horizontal motion is dropped here whether or not an up or down turn was found.
                velX = 0;
            }

            // When the wall stops the unit completely, actState falls back to 0, but state 4 is
            // left untouched.
            if (velX == 0 && velY == 0) {
                if (actState != 4) {
                    actState = 0;
                }
            }
        } else if (AppState.mode == 4) {
            // In AppState mode 4 the unit drives its creature only when that creature's ownerId
            // matches this unit's typeId.
            if (bodyCreature != null && typeId == bodyCreature.ownerId) {
                bodyCreature.setVelocity(velX, velY);

                // Stop when our creature would run into another unit's creature
                for (int i = 0; i < World.units.size(); i++) {
                    // Each other unit that owns its creature and passes Actor.inRange with its
                    // position and 50, 50 has its creature halted.
                    Actor idle = (Actor) World.units.get(i);
                    if (idle != this && idle.bodyCreature != null
                            && idle.typeId == idle.bodyCreature.ownerId
                            && Actor.inRange(idle.x, idle.y, 50, 50)) {
                        idle.bodyCreature.setVelocity(0, 0);

                        // This unit stops too when both creatures share a lane and the other unit
                        // is ahead in the direction of travel, e.g. velX > 0 with x < idle.x. The
                        // loop ends at the first such unit.
                        if (MathUtil.sameLane(bodyCreature, idle.bodyCreature)
                                && (velX > 0 && x < idle.x
                                || velX < 0 && x > idle.x
                                || velY > 0 && y <= idle.y
                                || velY < 0 && y > idle.y)) {
                            if (actState != 4) {
                                actState = 0;
                            }
                            velX = 0;
                            velY = 0;
                            break;
                        }
                    }
                }
            }
        }

        // Try to find walkable tile near current position if stuck
        if (velX == 0 && velY == 0 && AppState.isWalkable(Game.map.tileAt(x, y))) {
            // Positions are scaled by 1000 so that the cosDeg and sinDeg products times radius can
            // be added in integers, then divided back when a sample is tested.
            int radius = 24;
            int baseX = x * 1000;
            int baseY = y * 1000;
            int angle = 0;
            boolean found;

            do {
                found = false;
                int sampleX = baseX + MathUtil.cosDeg(angle) * radius;
                int sampleY = baseY + MathUtil.sinDeg(angle) * radius;
                int tileValue;

                if (sampleX >= 0 && sampleY >= 0
                        && ((tileValue = Game.map.tileAt(sampleX / 1000, sampleY / 1000)) == 0
                        || tileValue == 2)) {
                    // The first sample that is non-negative and lands on a 0 or 2 tile becomes the
                    // new position; snapToTarget then clears velocity and moves the destination
                    // there.
                    x = sampleX / 1000;
                    y = sampleY / 1000;
                    snapToTarget();
                    found = true;
                }

                // Angles 0, 44, ... 352 give nine samples per ring. The next step reaches 396,
                // wraps to 0 and widens the radius by 24, so rings run 24, 48, 72 and onward until
                // an open tile is found.
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    radius += 24;
                }
            } while (!found);
        }
    }

    /** Snap movement to target coordinates and cancel current velocity. */
    public void snapToTarget() {
        // Clearing velocity and pinning destX/destY to the current position keeps the unit still
        // until a new destination is set.
        velY = 0;
        velX = 0;
        destX = x;
        destY = y;

        // States 2 and 4 survive the snap; every other state drops back to 0.
        if (actState == 2 || actState == 4) {
            return;
        }

        actState = 0;
    }

    /**
     * Start a new action.
     *
     * @param actionId Action type identifier
     * @param targetGroup Target actor group
     */
    public final void begin(Command actionId, Group targetGroup) {
        // The action is built before resetAction runs, and actState 2 is set last; updateAi skips
        // its wander step while actState is 2.
        pendingAction = new Action(actionId, this, targetGroup);
        resetAction();
        actState = 2;
    }

    // --- Command handling ---

    /**
     * Post a move request for other actors to process.
     *
     * @param actionId Requested action
     * @param targetGroup Target group reference
     */
    public void sendRequest(Command actionId, Group targetGroup) {
        // Any outstanding order is cancelled before the new MoveEvent, which carries this unit,
        // the group and the command, is posted on the event bus.
        if (pendingOrder != null) {
            pendingOrder.cancel();
        }

        eventBus.post(new MoveEvent(this, targetGroup, actionId));
    }

    // --- AI update ---

    /**
     * Periodically pick a random wander destination, otherwise request support
     * for a nearby unit of team 1.
     */
    public void updateAi() {
        // Periodic random movement check
        if ((Game.frameCount + seed) % 75 == 0 && MathUtil.randomInt(3) == 0
                && actState != 2 && pendingOrder == null) {
            // The wander step fires only when frameCount + seed is a multiple of 75, randomInt(3)
            // returns 0, actState is not 2 and no order is pending, so seed shifts the trigger
            // frame per instance. It picks one wanderPoints entry and returns before idleTimer
            // moves.
            int idx = MathUtil.randomInt(wanderPoints.length);
            destX = wanderPoints[idx][0];
            destY = wanderPoints[idx][1];
            return;
        }

        // Otherwise idleTimer counts up, and the support scan runs only on every 81st such call
        // and only when beacons exist.
        idleTimer++;
        if (idleTimer > 80 && beacons != null) {
            idleTimer = 0;
            // The destination is pinned to the current spot so the unit holds position while the
            // request goes out.
            destX = x;
            destY = y;

            Group spawnGroup = new Group();

            for (int i = 0; i < World.units.size(); i++) {
                Actor unit = (Actor) World.units.get(i);

                // Only the first team 1 unit within Unit.sightRange is used; the scan returns
                // after it.
                if (Actor.distance(x, y, unit.x, unit.y) < Unit.sightRange
                        && unit.team == 1) {
                    Spawn spawn = new Spawn(unit.typeId, unit.team);
                    // Both values come from the unit's spawn fields by integer division, e.g.
                    // spawnOffset 35 and spawnRange 100 give 3 and 97.
                    spawn.setOffset(unit.spawnOffset / 10, unit.spawnRange - unit.spawnOffset / 10);
                    spawnGroup.add(spawn);

                    // Send move request to next beacon
                    sendRequest(
                            new Command((short) -1, beacons[nextBeaconIndex]), spawnGroup);
                    // Beacons are used round-robin, e.g. with three beacons the requests go to 0,
                    // 1, 2, 0.
                    nextBeaconIndex++;
                    if (nextBeaconIndex >= beacons.length) {
                        nextBeaconIndex = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Update AI state machine for each behavior mode.
     */
    public final void updateState() {
        // Modes 1 and 3 share one flow: wait, dash over six steps, hide the owned creature and
        // hold it as bodyCreature, then leave. Modes 2 and 4 drop the held creature and then walk
        // back to lastX/lastY.
        Creature node;

        if (actionMode == 1) {
            if (subPhase == 0) {
                if (actState == 5) {
                    if (stepCount < 2) {
                        // During the dash frameIndex follows stepCount: 0 gives 5, 1 gives 10, 2
                        // and 3 give 12, 4 gives 7 and 5 gives 2. Step 6 would give -3, but the
                        // arrival branch resets it to 0.
                        frameIndex = (stepCount + 1) * 5;
                    } else {
                        if (stepCount != 2 && stepCount != 3) {
                            if (stepCount > 3) {
                                frameIndex = 12 - (stepCount - 3) * 5;
                            }
                        } else {
                            frameIndex = 12;
                        }
                    }

                    // Arrived
                    if (stepCount == 6) {
                        // Snap to target and become idle
                        x = targetX;
                        // Arrival snaps to the exact target because the per-step velocity is
                        // truncated; e.g. dx 100 gives 16 per step, which covers only 96 over six
                        // steps.
                        y = targetY;
                        destX = x;
                        destY = y;
                        frameIndex = 0;
                        actState = 0;
                        velX = 0;
                        velY = 0;

                        subPhase = 1;
                        setAnimation(3, 3);
                        // The first world creature owned by this unit is hidden and kept as
                        // bodyCreature; if none is found the actor is marked finished.
                        for (int i = 0; i < World.nodes.size(); i++) {
                            node = (Creature) World.nodes.get(i);

                            if (node.ownerId == typeId) {
                                node.visible = false;
                                bodyCreature = node;
                                break;
                            }
                        }
                        if (bodyCreature == null) {
                            markFinished();
                        }
                    }

                    animSet = 2;
                    moveDir = 2;
                } else {
                    // Waiting phase, then start moving
                    waitTimer++;
                    // Waiting ends when nothing is locked and the unit is within 48 of the target
                    // or has waited more than 40 calls.
                    if (lockedTarget == null
                            && (Actor.distance(x, y, targetX, targetY) <= 48
                            || waitTimer > 40)) {
                        // Calculate velocity to reach target in 6 steps
                        velX = (targetX - x) / 6;
                        velY = (targetY - y) / 6;

                        stepCount = 0;
                        actState = 5;
                        animSet = 2;
                        moveDir = 2;
                        waitTimer = 0;
                    }
                }
            } else if (subPhase == 1) {
                // After arrival the actor waits 20 calls, heads 120 along x, and is marked
                // finished at call 50.
                waitTimer++;
                if (waitTimer == 20) {
                    setTargetXY(x + 120, y);
                }
                if (waitTimer == 50) {
                    markFinished();
                }
            }
        } else if (actionMode == 2) {
            if (subPhase == 0) {
                if (actState == 5) {
                    // Mode 2 ends its drop after five steps rather than six, then walks back to
                    // the position saved in setState.
                    if (stepCount == 5) {
                        frameIndex = 0;
                        actState = 0;
                        velX = 0;
                        velY = 0;

                        // Then return to the last position
                        subPhase = 1;
                        setAnimation(7, 7);
                        setTargetXY(lastX, lastY);
                    } else {
                        if (stepCount < 2) {
                            frameIndex = (stepCount + 1) * 5;
                        } else {
                            if (stepCount != 2 && stepCount != 3) {
                                if (stepCount > 3) {
                                    frameIndex = 12 - (stepCount - 3) * 5;
                                }
                            } else {
                                frameIndex = 12;
                            }
                        }
                    }
                } else if (lockedTarget == null) {
                    waitTimer++;
                    // Mode 2 waits at most 10 calls, or until it is within 72 of the target, then
                    // moves only along y at 6 per step.
                    if (Actor.distance(x, y, targetX, targetY) <= 72
                            || waitTimer >= 10) {
                        velX = 0;
                        velY = 6;

                        stepCount = 0;
                        actState = 5;
                        animSet = 2;
                        moveDir = 2;

                        // Put the creature back into the world list
                        if (bodyCreature != null) {
                            // The held creature goes back into World.nodes, reversing the removal
                            // done in setState, and the reference is released.
                            World.nodes.add(bodyCreature);
                            bodyCreature = null;
                        }
                    }
                }
            } else if (subPhase == 1) {
                // The mode ends once the unit is within 48 of the saved position, which lets
                // updatePosition move it freely again.
                if (lockedTarget == null
                        && Actor.distance(x, y, lastX, lastY) <= 48) {
                    // Return complete
                    actionMode = 0;
                }
            }
        } else if (actionMode == 3) {
            // Mode 3 mirrors mode 1, except that its dash may start from within 72 rather than 48
            // and its hover point is offset by -48 rather than +24 in y.
            if (subPhase == 0) {
                if (actState == 5) {
                    if (stepCount < 2) {
                        frameIndex = (stepCount + 1) * 5;
                    } else {
                        if (stepCount != 2 && stepCount != 3) {
                            if (frameIndex > 3) {
                                frameIndex = 12 - (stepCount - 3) * 5;
                            }
                        } else {
                            frameIndex = 12;
                        }
                    }

                    if (stepCount == 6) {
                        // Reached target
                        x = targetX;
                        y = targetY;
                        frameIndex = 0;
                        actState = 0;
                        velX = 0;
                        velY = 0;

                        subPhase = 1;
                        setAnimation(3, 3);
                        for (int i = 0; i < World.nodes.size(); i++) {
                            node = (Creature) World.nodes.get(i);

                            if (node.ownerId == typeId) {
                                node.visible = false;
                                bodyCreature = node;
                                break;
                            }
                        }
                        if (bodyCreature == null) {
                            markFinished();
                        }
                    }

                    animSet = 2;
                    moveDir = 2;
                } else {
                    // Waiting
                    waitTimer++;
                    if (lockedTarget == null
                            && (Actor.distance(x, y, targetX, targetY) <= 72
                            || waitTimer > 40)) {
                        velX = (targetX - x) / 6;
                        velY = (targetY - y) / 6;

                        stepCount = 0;
                        actState = 5;
                        animSet = 2;
                        moveDir = 2;
                        waitTimer = 0;
                    }
                }
            } else if (subPhase == 1) {
                waitTimer++;
                if (waitTimer == 20) {
                    setTargetXY(x + 120, y);
                }
                if (waitTimer == 50) {
                    markFinished();
                }
            }
        } else if (actionMode == 4) {
            // Mode 4 mirrors mode 2 but has no wait timeout: it starts only within 48 of the
            // target and moves at -12 in y instead of 6.
            if (subPhase == 0) {
                if (actState == 5) {
                    if (stepCount < 2) {
                        frameIndex = (stepCount + 1) * 5;
                    } else {
                        if (stepCount != 2 && stepCount != 3) {
                            if (frameIndex > 3) {
                                frameIndex = 12 - (stepCount - 3) * 5;
                            }
                        } else {
                            frameIndex = 12;
                        }
                    }

                    if (stepCount == 5) {
                        frameIndex = 0;
                        actState = 0;
                        velX = 0;
                        velY = 0;

                        // Then return to the last position
                        subPhase = 1;
                        setAnimation(7, 7);
                        setTargetXY(lastX, lastY);
                    }
                } else if (lockedTarget == null
                        && Actor.distance(x, y, targetX, targetY) <= 48) {
                    velX = 0;
                    velY = -12;

                    stepCount = 0;
                    actState = 5;
                    animSet = 2;
                    moveDir = 2;

                    if (bodyCreature != null) {
                        World.nodes.add(bodyCreature);
                        bodyCreature = null;
                    }
                }
            } else if (subPhase == 1) {
                if (lockedTarget == null
                        && Actor.distance(x, y, lastX, lastY) <= 48) {
                    // Return complete
                    actionMode = 0;
                }
            }
        }

        // stateTimer advances on every call whatever the mode; checkTimeout reads it.
        stateTimer++;
    }

    // --- Helpers ---

    /**
     * Set up a new mode with target coordinates.
     *
     * @param newMode Target mode (1..4)
     * @param tx Target X coordinate
     * @param ty Target Y coordinate
     */
    public final void setState(byte newMode, int tx, int ty) {
        // Resetting waitTimer, subPhase, lockedTarget, stateTimer and the target here is what lets
        // updateState start each mode from subPhase 0.
        actionMode = newMode;
        waitTimer = 0;
        lockedTarget = null;
        subPhase = 0;
        targetX = 0;
        targetY = 0;
        stateTimer = 0;

        if (actionMode == 1) {
            // Find this unit's creature in the world list
            for (int i = 0; i < World.nodes.size(); i++) {
                Creature node = (Creature) World.nodes.get(i);
                if (node.ownerId == typeId) {
                    // The target is the creature's position shifted by offsetX: subtracted when
                    // facing is 2, added otherwise.
                    targetX = node.posX - (node.facing == 2 ? node.offsetX : -node.offsetX);
                    targetY = node.posY;
                    break;
                }
            }
            // Zero in either coordinate counts as no owned creature found, so the mode is
            // abandoned and the actor is marked finished.
            if (targetX == 0 || targetY == 0) {
                markFinished();
                actionMode = 0;
            } else {
                updateHoverTarget();
            }
        } else if (actionMode == 2) {
            targetX = tx;
            targetY = ty;
            // The starting position is saved for the return walk, and the unit is then placed at
            // targetX - 80, targetY - 24.
            lastX = x;
            lastY = y;
            y = targetY - 24;
            x = targetX - 80;
            // A new creature built from this unit's frames becomes bodyCreature, and the matching
            // one in World.nodes is removed; updateState adds bodyCreature back when the drop
            // starts.
            bodyCreature = new Creature(typeId, x, y, 0, (byte) animSet);
            bodyCreature.setFrames(frameSet, spriteSet);
            setHomeTarget();

            // Remove this unit's creature from the world list
            for (int i = 0; i < World.nodes.size(); i++) {
                Creature removeNode = (Creature) World.nodes.get(i);
                if (removeNode.ownerId == typeId) {
                    World.nodes.remove(removeNode);
                    break;
                }
            }

            setAnimation(3, 3);
            spriteFrame = 4;
        } else if (actionMode == 3) {
            // Find this unit's creature in the world list
            for (int i = 0; i < World.nodes.size(); i++) {
                Creature node = (Creature) World.nodes.get(i);
                if (node.ownerId == typeId) {
                    targetX = node.posX - (node.facing == 2 ? node.offsetX : -node.offsetX);
                    targetY = node.posY;
                    break;
                }
            }
            if (targetX == 0 || targetY == 0) {
                markFinished();
                actionMode = 0;
            } else {
                updateHoverTarget();
            }
        } else if (actionMode == 4) {
            targetX = tx;
            targetY = ty;
            lastX = x;
            lastY = y;
            // Unlike mode 2, the unit is placed level with the target at targetX - 80, and
            // setHomeTarget runs before the creature is created.
            y = targetY;
            x = targetX - 80;
            setHomeTarget();

            bodyCreature = new Creature(typeId, x, y, 0, (byte) animSet);
            bodyCreature.setFrames(frameSet, spriteSet);

            // Remove this unit's creature from the world list
            for (int i = 0; i < World.nodes.size(); i++) {
                Creature removeNode = (Creature) World.nodes.get(i);
                if (removeNode.ownerId == typeId) {
                    World.nodes.remove(removeNode);
                    break;
                }
            }

            setAnimation(3, 3);
            spriteFrame = 4;
        }
    }

    /** Abort the current mode if it has been running for too long. */
    public final void checkTimeout() {
        // The timeout only applies while a creature is held, outside AppState mode 4, and after
        // more than 120 updateState calls.
        if (bodyCreature == null) {
            return;
        }

        if (AppState.mode == 4) {
            return;
        }

        if (stateTimer <= 120) {
            return;
        }

        // Modes 1 and 3 just finish, while modes 2 and 4 first return the held creature to
        // World.nodes; in every case actionMode ends at 0.
        if (actionMode == 1 || actionMode == 3) {
            markFinished();
        } else if (actionMode == 2 || actionMode == 4) {
            // Carry modes put the creature back in the world list before dropping it.
            setAnimation(7, 7);
            World.nodes.add(bodyCreature);
            bodyCreature = null;
            stateTimer = 0;
        }
        actionMode = 0;
    }

    /** Set destination to current target position. */
    public void setHomeTarget() {
        destX = targetX;
        destY = targetY;
    }

    /** Mark as finished. */
    public void markFinished() {
        finished = true;
    }

    /** Update hover target coordinates based on current mode. */
    public void updateHoverTarget() {
        // The hover point is offset from the target by (-24, +24) in mode 1 and by (-24, -48) in
        // mode 3; other modes leave destX/destY unchanged.
        if (actionMode == 1) {
            destX = targetX - 24;
            destY = targetY + 24;
        } else if (actionMode == 3) {
            destX = targetX - 24;
            destY = targetY - 48;
        }
    }

    /**
     * Set destination coordinates.
     *
     * @param tx X position
     * @param ty Y position
     */
    public void setTargetXY(int tx, int ty) {
        destX = tx;
        destY = ty;
    }

    /**
     * Find a target button for AI navigation.
     *
     * @return Button if blocked, null otherwise
     */
    public final Button findTarget() {
        // Returns the shared World.button whenever the map reports itself blocked, and null
        // otherwise.
        if (Game.map.isBlocked()) {
            return World.button;
        }
        return null;
    }
}
