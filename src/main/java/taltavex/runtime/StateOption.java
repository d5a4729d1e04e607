package taltavex.runtime;

/** The <u>StateOption</u> is used to access a state
 ** internal to the parser.
 *--PUBLIC
 **/

public interface StateOption {

  /** Performs the operation on the given environment
   ** &param.environment; Base environment
   */

  public void doOperation(OperationEnvironment environment);

}

/// Local Variables: ///
/// mode: Java ///
/// element: "StateOption" ///
/// End: ///
