package taltavex.runtime;

/**
 ** The <u>PackratErrorCatcher</u> return errors to the caller.
 **/

public interface PackratErrorCatcher {

  /** Cannot complete the parse
   ** &param.lastParsedToken; Start of the error
   ** &param.lastAccessedToken; Stop of the error
   */

  public void incompleteParse(BaseToken lastParsedToken,BaseToken lastAccessedToken);

  /** Parse completely failed
   ** &param.lastAccessedToken; Item that no one wanted
   */

  public void failedParse(BaseToken lastAccessedToken);
}

/// Local Variables: ///
/// mode: Java ///
/// element: "PackratErrorCatcher" ///
/// End: ///
