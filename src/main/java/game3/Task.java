package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * A skill use an actor walks into range for: each step moves it toward the first target until it
 * is within the skill's reach, then the attack starts and the task is done.
 */
public final class Task {
    public Actor owner;
    public EntityList targets;
    public SlotItem skill;
    public boolean done;

    public Task(Actor owner, EntityList targets, SlotItem skill) {
        this.owner = owner;
        this.targets = targets;
        this.skill = skill;
    }

    /**
     * The first target that is still on the map, or null.
     */
    private Actor firstTarget() {
        if (this.targets == null || this.targets.size() == 0) {
            return null;
        }
        // Only the first entry decides where to walk; the whole list still goes to beginAttack.
        SpawnEntry entry = (SpawnEntry) this.targets.get(0);
        return Actor.find((int) entry.id, entry.kind);
    }

    /**
     * Sets the owner walking to the first target.
     */
    public final void begin() {
        Actor target = this.firstTarget();
        // With no target on the map, the task ends at once and the owner does not move.
        if (target == null) {
            this.done = true;
            return;
        }
        this.owner.targetX = target.x;
        this.owner.targetY = target.y;
    }

    /**
     * One step: attack when in reach (a self cast always is), otherwise walk on.
     */
    public final void step() {
        if (this.done) {
            return;
        }
        Actor target = this.firstTarget();
        if (target == null) {
            this.done = true;
            return;
        }
        // a skill with no reach of its own hits from as near as an npc is talked to (48)
        if (target == this.owner || Actor.distance(this.owner.x, this.owner.y, target.x, target.y) <= Math.max(this.skill.reach, 48)) {
            this.execute();
            return;
        }
        // A Monster2 walks through setTarget; any other actor has its target point set directly.
        if (this.owner instanceof Monster2) {
            ((Monster2) this.owner).setTarget(target.x, target.y);
        } else {
            this.owner.targetX = target.x;
            this.owner.targetY = target.y;
        }
    }

    /**
     * Faces the first target and starts the attack.
     */
    public final void execute() {
        Actor target = this.firstTarget();
        if (target != null && target != this.owner) {
            // The owner turns to face right (2) when the target is level or to the right, and left
            // (0) otherwise. A self cast keeps its facing.
            this.owner.direction = target.x >= this.owner.x ? 2 : 0;
        }
        // The owner stops before attacking, so it does not slide during the attack.
        this.owner.velX = 0;
        this.owner.velY = 0;
        this.owner.beginAttack(this.skill, this.targets);
        // Once the attack starts, the task is done and later step() calls do nothing.
        this.done = true;
    }

    /**
     * Gives the task up where the owner stands.
     */
    public final void stop() {
        this.done = true;
        this.owner.velX = 0;
        this.owner.velY = 0;
        this.owner.targetX = this.owner.x;
        this.owner.targetY = this.owner.y;
    }
}
