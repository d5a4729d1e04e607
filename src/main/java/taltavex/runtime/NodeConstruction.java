package taltavex.runtime;

/**
 ** The <u>NodeConstruction</u> is used to generate the
 ** final parse tree.
 *--PUBLIC
 **/

public interface NodeConstruction {

  /** Add sub-node to this parse node
   ** &param.index; Index of the sub node
   ** &param.child; Child tree
   *--
   ** The <i=index /> is unique to the <u>ParseItem</u> contents
   ** of the rule as defined in the <i=.aust /> grammar
   **/

  public void addSubNode(int index,ResolvedPackratElement child);

  /** Add a base token
   ** &param.index; Index of the sub node
   ** &param.baseToken; Base node
   *--
   ** The <i=index /> is unique to the <u>ParseItem</u> contents
   ** of the rule as defined in the <i=.aust /> grammar to which
   ** this grammar completes
   **/

  public void addSubToken(int index,BaseToken baseToken);
}

/// Local Variables: ///
/// mode: Java ///
/// element: "NodeConstruction" ///
/// End: ///
