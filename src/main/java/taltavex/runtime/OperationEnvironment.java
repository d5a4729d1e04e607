package taltavex.runtime;

/** The <u>Operation</u> type is for allowing generated code to
 ** access the internals of the parser.
 *--PUBLIC
 **/

public interface OperationEnvironment {

  /** Returns the integer value associated with this token or the value
   ** of the character for SINGLE CHAR tokens
   ** &return.value; Integer value of token
   **/

  public int getTokenIntValue();

  /** Returns the long value associated with this token or the value
   ** of the character for SINGLE CHAR tokens 
   ** &return.value; Long value of the token
   **/

  public long getTokenLongValue();

  /** Returns the string that was read in
   ** &return.value; Character data
   */

  public String getTokenStringValue();

  /** Returns the string boolean value
   ** &return.value; Boolean value
   **/

  public boolean getTokenBooleanValue();

  /** Returns the double data value
   ** &return.value; Double value of the token
   */

  public double getTokenDoubleValue();

  /** Returns the current line
   ** &return.value; Line
   */

  public int getTokenLine();

  /** Returns the current character
   ** &return.value; Character
   */

  public int getTokenCharacter();

  /** Incren the line count
   */

  public void newLine();

  /** Sets the base state
   ** &param.newBaseState; New state
   */

  public void setBaseState(int newBaseState);

  /** Length of current token
   ** &return.value; Token length
   */

  public int getTokenLength();

  /** Substring of the token data
   ** &param.relativeStart; Starting location
   ** &param.relativeEnd; Location just past the last character
   */

  public String getTokenStringValueRange(int relativeStart,int relativeEnd);

  /** Low range for postion access
   ** &param.elementIndex; Number minus the default
   ** &return.value; Default value
   */

  public int getPositionVariableDefaultLow(int elementIndex);

  /** High range for positioin access
   ** &param.elementIndex; Number minus the default
   ** &return.value; Default value
   */

  public int getPositionVariableDefaultHigh(int elementIndex);

}

/// Local Variables: ///
/// mode: Java ///
/// element: "OperationEnvironment" ///
/// End: ///
