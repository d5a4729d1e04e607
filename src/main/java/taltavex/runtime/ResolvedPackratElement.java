package taltavex.runtime;

/**
 ** The <u>ResolvedPackratElement</u> is the resolved implementation of
 ** <u>PackratElement</u>.
 *--PUBLIC
 **/

public class ResolvedPackratElement implements PackratElement {

  public ResolvedPackratElement() {
    width_ = 0;
    type_ = 0;
    baseArgumentHead_ = null;
  }

  /** Returns the type of this element
   ** &return.value; Type of element
   */

  public int getType() {
    return type_;
  }

  /** Returns the resolved element
   ** &return.value; Return <u>this</u>
   */

  public ResolvedPackratElement getResolved() {
    return this;
  }

  /** Add an argument
   ** &param.pos; position
   ** &param.arg; Argument
   */

  public void addBaseArgument(int pos,BaseToken arg) {
    // Prepends the entry, so the newest argument comes first. A later add at the same pos shadows
    // an earlier one in lookups.
    baseArgumentHead_ = new SubToken(pos,arg,baseArgumentHead_);
  }

  /** Get an argument
   ** &param.pos; Position
   */

  public BaseToken getBaseArgumentToken(int pos) {
    // Returns null when no argument has this pos, and callers then fall back to their default.
    if(baseArgumentHead_!=null) return baseArgumentHead_.getToken(pos);
    return null;
  }

  /** Value of the string as an integer
   ** &param.elemNum; Number of the token
   ** &param.defaultVal; Default value
   ** &return.value; Converted value
   */

  public int getBaseTokenIntValue(int elemNum,int defaultVal) {
    BaseToken token = getBaseArgumentToken(elemNum);
    if(token!=null) {
      return token.getIntValue();
    } else {
      return defaultVal;
    }
  }

  /** Value of the string as an integer
   ** &param.elemNum; Number of the token
   ** &return.value; Converted value
   */

  public int getBaseTokenIntValue(int elemNum) {
    return getBaseTokenIntValue(elemNum,0);
  }

  /** Value of the string as a double
   ** &param.elemNum; Number of the token
   ** &param.defaultVal; Default value
   ** &return.value; Converted value
   */

  public double getBaseTokenDoubleValue(int elemNum,double defaultVal) {
    BaseToken token = getBaseArgumentToken(elemNum);
    if(token!=null) {
      return token.getDoubleValue();
    } else {
      return defaultVal;
    }
  }

  /** Value of the string as a double
   ** &param.elemNum; Number of the token
   ** &return.value; Converted value
   */

  public double getBaseTokenDoubleValue(int elemNum) {
    return getBaseTokenDoubleValue(elemNum,0.0);
  }

  /** Add a token
   ** &param.pos; Position
   ** &param.token; Item
   */

  public void addSubToken(int pos,BaseToken token) {
    elementHead_ = new SubToken(pos,token,elementHead_);
  }

  /** Add a node
   ** &param.pos; Position
   ** &param.node; Element
   */

  public void addSubNode(int pos,ResolvedPackratElement node) {
    elementHead_ = new SubNode(pos,node,elementHead_);
  }

  /** Add content to the node construction
   */

  public void updateConstruction(NodeConstruction construction) {
    // The list runs newest first, so entries are replayed from the tail. For additions at 1, 2, 3
    // the construction sees 1, 2, 3.
    if(elementHead_!=null) elementHead_.updateNode(construction);
  }

  public void addAsChildConstruction(int pos,NodeConstruction construction) {
    construction.addSubNode(pos,this);
  }

  public int getWidth() {
    return width_;
  }

  public void setDetails(int w,int type) {
    width_ = w;
    type_ = type;
  }

  public void mark() {
    // Pushes a snapshot of width and both list heads onto a stack of marks. The lists are
    // immutable and only grow at the head, so restoring a head drops every entry added since.
    lastMark_ = new Mark(width_,baseArgumentHead_,elementHead_,lastMark_);
  }

  public void bumpLastMark() {
    // Moves the top mark to the current state without pushing, so a later undo keeps what was
    // added up to now.
    lastMark_.update(width_,baseArgumentHead_,elementHead_);
  }

  public void undoToMark() {
    // Restores the snapshot and pops it. Calling this or removeLastMark with no mark pending
    // throws a NullPointerException.
    lastMark_ = lastMark_.doUndo(this);
  }

  public void removeLastMark() {
    // Pops the mark and keeps what was added since it.
    lastMark_ = lastMark_.remove();
  }

  /** Dump the arguments and sub elements to a string
   ** &return.value; Description
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("BaseArgs{");
    if(baseArgumentHead_!=null) baseArgumentHead_.addString(buf);
    buf.append("}:Subs{");
    if(elementHead_!=null) elementHead_.addString(buf);
    buf.append("}");
    return buf.toString();
  }

  private int width_;
  private int type_;
  private SubElement baseArgumentHead_ = null;
  private SubElement elementHead_ = null;
  private Mark lastMark_ = null;

  private final static class Mark {

    public Mark(int currentWidth,SubElement currentArgumentHead,SubElement currentSubHead,
                Mark next)
    {
      next_ = next;
      currentArgumentHead_ = currentArgumentHead;
      currentSubHead_ = currentSubHead;
      currentWidth_ = currentWidth;
    }

    public Mark doUndo(ResolvedPackratElement parent) {
      parent.width_ = currentWidth_;
      parent.elementHead_ = currentSubHead_;
      parent.baseArgumentHead_ = currentArgumentHead_;
      return next_;
    }

    public Mark remove() {
      return next_;
    }

    public void update(int currentWidth,SubElement currentArgumentHead,SubElement currentSubHead) {
      currentArgumentHead_ = currentArgumentHead;
      currentSubHead_ = currentSubHead;
      currentWidth_ = currentWidth;
    }

    private final Mark next_;
    private int currentWidth_;
    private SubElement currentSubHead_;
    private SubElement currentArgumentHead_;
  }

  private interface SubElement {
    public void updateNode(NodeConstruction node);
    public BaseToken getToken(int pos);
    public void addString(StringBuffer buf);
  }

  private final static class SubToken implements SubElement {
    public SubToken(int pos,BaseToken token,SubElement next) {
      token_ = token;
      next_ = next;
      pos_ = pos;
    }

    public void addString(StringBuffer buf) {
      buf.append("Token("+pos_+"):["+token_.getStringValue()+ "]");
      if(next_!=null) {
        buf.append(", ");
        next_.addString(buf);
      }
    }

    public BaseToken getToken(int pos) {
      if(pos==pos_) return token_;
      if(next_!=null) return next_.getToken(pos);
      return null;
    }

    public SubElement getNext() {
      return next_;
    }

    public void updateNode(NodeConstruction node) {
      // Recurses before adding so the oldest entry is emitted first. Recursion depth grows with
      // list length.
      if(next_!=null) next_.updateNode(node);
      node.addSubToken(pos_,token_);
    }

    private final int pos_;
    private final BaseToken token_;
    private final SubElement next_;
  }

  private final static class SubNode implements SubElement {
    public SubNode(int pos,ResolvedPackratElement node,SubElement next) {
      node_ = node;
      next_ = next;
      pos_ = pos;
    }

    public void addString(StringBuffer buf) {
      buf.append("SubNode("+pos_+")[");
      buf.append(node_.toString());
      buf.append("]");
      if(next_!=null) {
        buf.append(", ");
        next_.addString(buf);
      }
    }

    public BaseToken getToken(int pos) {
      // A node entry never matches a pos here and only passes the lookup on. Only SubToken entries
      // hold base arguments.
      if(next_!=null) return next_.getToken(pos);
      return null;
    }

    public SubElement getNext() {
      return next_;
    }

    public void updateNode(NodeConstruction master) {
      // Same order as SubToken: older siblings first, then this child.
      if(next_!=null) next_.updateNode(master);
      node_.addAsChildConstruction(pos_,master);
    }

    public ResolvedPackratElement node_;
    private final SubElement next_;
    private final int pos_;
  }

}

/// Local Variables: ///
/// mode: Java ///
/// element: "ResolvedPackratElement" ///
/// End: ///
