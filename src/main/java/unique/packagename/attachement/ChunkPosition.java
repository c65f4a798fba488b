package unique.packagename.attachement;

/**
 * Final position within file that was downloaded in chunks.
 */
public final class ChunkPosition {

  /** The position in file.*/
  public final long offset;

  /** Index in chain*/
  public final Integer index;

  /**
   * Constructor.
   *
   * @param index chunk index in chain
   * @param offset the position in file
   */
  public ChunkPosition(final int index, final long offset) {
    super();
    // Boxed from an int parameter, so never null when built here.
    this.index = index;
    this.offset = offset;
  }
}
