package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * An attack an actor has started: the skill use, the caster and its targets. It lands (its
 * effect is put on the map) when the caster's act animation is over.
 */
public final class Attack {
    public SlotItem skill;
    public Actor caster;
    public EntityList targets;

    public Attack(SlotItem skill, Actor caster, EntityList targets) {
        this.skill = skill;
        this.caster = caster;
        this.targets = targets;
    }

    /**
     * Puts the effect on the map; the hero's own attack is also sent to the server, which
     * answers with the damage, and paid for: the cast's mana, and its cooldown key waits the
     * cooldown time of the hero's skill.
     */
    public final void execute() {
        // Only the hero's attacks go to the server and cost mana; other casters only show the
        // effect.
        if (this.caster == World.session) {
            Network.getInstance().sendSkill(this.skill.classId, this.targets);
            final CharacterClass cast = CharacterClass.find(this.skill.classId);
            // Without a class entry the skill is still sent and drawn, but no mana or cooldown is
            // charged.
            if (cast != null) {
                World.session.spendMana(this.skill.tileCount);
                Hero.resetCooldown(this.skill.spriteKey, cast.cooldownTime, false);
            }
        }
        World.addSkillEffect(this.skill, this.caster, this.targets);
    }
}
