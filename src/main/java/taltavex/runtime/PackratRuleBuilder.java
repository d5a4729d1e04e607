package taltavex.runtime;

/**
 ** The <u>PackratRuleBuilder</u> constructs additional rules
 ** into the parser as needed.
 *--PUBLIC
 **/

public class PackratRuleBuilder {

}

/// Local Variables: ///
/// mode: Java ///
/// element: "PackratRuleBuilder" ///
/// End: ///
