/*
 * Turns lexer and packrat-parser failures into syntax errors written to a shared error output, and
 * remembers that at least one occurred. Every report goes through createError, which sets the
 * error flag before building an error object tied to a position; isInError then lets the caller
 * check afterwards whether anything failed.
 */
package taltavex.runtime;

import solar.language.GeneralCommonErrorOutput;
import solar.language.SpecificCommonErrorOutput;

/**
 ** The <u>GeneralErrorCatcher</u> returns errors via operation of
 ** this interface.
 *--PUBLIC
 **/

public final class GeneralErrorCatcher implements LexErrorCatcher,PackratErrorCatcher {

  public GeneralErrorCatcher(GeneralCommonErrorOutput output) {
    errorBase_ = output;
  }

  public boolean isInError() {
    return inError_;
  }

  private SpecificCommonErrorOutput createError(int lineNumber,int characterNumber) {
    inError_ = true;
    return new SpecificCommonErrorOutput(errorBase_,lineNumber,characterNumber);
  }

  public boolean invalidToken(String tokenText,int lineNumber,int characterNumber) {
    (createError(lineNumber,characterNumber)).generalSyntaxError("Unknown token '"+tokenText+"'");
    // Returning false tells the lexer not to ignore the bad token and continue.
    return false;
  }

  /**
   * The error is placed at the last accessed token; the last parsed token's position appears only
   * in the message text.
   */
  public void incompleteParse(BaseToken lastParsedToken,BaseToken lastAccessedToken) {
    (createError(lastAccessedToken.getLineNumber(),lastAccessedToken.getCharacterNumber()))
        .generalSyntaxError(
            "Incomplete parse '"+lastAccessedToken.getStringValue()
            +"' (last parsed token at "+lastParsedToken.getLineNumber()
            +", "+lastParsedToken.getCharacterNumber()+")"
          );
  }

  public void failedParse(BaseToken lastAccessedToken) {
    (createError(lastAccessedToken.getLineNumber(),lastAccessedToken.getCharacterNumber()))
      .generalSyntaxError("Failed parse '"+lastAccessedToken.getStringValue()+"'");
  }

  private final GeneralCommonErrorOutput errorBase_;
  /**
   * Once set true it stays true, since nothing in this class clears it.
   */
  private boolean inError_ = false;
}

/// Local Variables: ///
/// mode: Java ///
/// element: "GeneralErrorCatcher" ///
/// End: ///
