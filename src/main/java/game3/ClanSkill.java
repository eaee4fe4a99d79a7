package game3;

/**
 * A skill of the player's clan and the level the clan has reached in it.
 */
public final class ClanSkill {
    public short level;
}
