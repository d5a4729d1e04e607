package taltavex.runtime;

/**
 ** The <u>LexErrorCatcher</u> is returning Lex errors to the caller.
 *--PUBLIC
 **/

public interface LexErrorCatcher {

  /** Returns <i=caugth error /> or not
   ** &param.tokenText; Token at the error
   ** &param.lineNumber; Line at the error
   ** &param.characterNumber; Character at the error
   ** &return.value; Returns <i=true /> to ignore the error and contine
 **/

  public boolean invalidToken(String tokenText,int lineNumber,int characterNumber);
}

/// Local Variables: ///
/// mode: Java ///
/// element: "LexErrorCatcher" ///
/// End: ///
