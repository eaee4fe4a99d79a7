package game3;

/**
 * What a trader has in stock, one entry per kind of goods.
 */
public final class ShopStock {
    public ShopEntry[] entries;

    public ShopStock(byte count) {
        // The entries start null; a negative count throws NegativeArraySizeException.
        this.entries = new ShopEntry[count];
    }
}
