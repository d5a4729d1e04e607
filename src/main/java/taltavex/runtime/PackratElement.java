package taltavex.runtime;

/** The <u>PackratElement</u> is that item that returned when
 ** parsing.
 *--PUBLIC
 **/

public interface PackratElement  {

  /** Returns the resolved element
   ** &return.value; Resolved element
   */

  public ResolvedPackratElement getResolved();

  /** Returns the offset into the token stack
   ** &return.value; Offset
   */

  public int getWidth();
}

/// Local Variables: ///
/// mode: Java ///
/// element: "PackratElement" ///
/// End: ///
