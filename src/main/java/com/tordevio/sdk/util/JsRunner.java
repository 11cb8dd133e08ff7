package com.tordevio.sdk.util;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JsRunner {
  /**
   * Runs the fnName function in body.
   * Execute the javascript body and call to the fnName function name with the params values.
   *
   * @param body Javascript function
   * @param fnName Function to call in body
   * @param params Parameters values for the fnName call
   * @return The result of the called function
   */
  public static Object call(final String body, final String fnName, final Object... params)
  {
    return ContextFactory.getGlobal().call(new ContextAction() {
      @Override
      public Object run(Context context) {
        // Level -1 selects Rhino's interpreter rather than generated JVM bytecode, which Android
        // cannot load.
        context.setOptimizationLevel(-1); // Interpreted mode.
        // A fresh scope is made for each call, so definitions from one body never carry into the
        // next.
        Scriptable scope = context.initStandardObjects();
        context.evaluateString(scope, body, "<cmd>", 1, null);

        // If fnName is not defined in body, the cast throws ClassCastException.
        Function function = (Function) scope.get(fnName, scope);
        return function.call(context, scope, scope, params);
      };
    });
  }

}
