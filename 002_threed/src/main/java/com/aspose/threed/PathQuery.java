/*
 * Runs a compiled path query over a scene tree, where each level has its own bytecode program. A
 * node that passes level k has its children tested against level k+1. An object that passes the
 * last level is added to the shared results list until maxResults is reached, and then the whole
 * walk stops. Every execute call reuses one operand stack of 100 slots, so a program must stay
 * within 100 entries. On that stack the boxed integers 1 and 0 stand for true and false.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class PathQuery {
  /**
   * popBool treats only a value equal to Integer 0 as false, so any other entry counts as true,
   * including null, a name or 1.
   */
  private static final Object TRUE_VALUE = 1;
  private static final Object FALSE_VALUE = 0;
  private ArrayList<ParsedFaces> roots;
  private ArrayList<Object> results;
  private int maxResults;

  public PathQuery(ArrayList<ParsedFaces> roots, ArrayList<Object> results, int maxResults) {
    this.roots = roots;
    this.results = results;
    this.maxResults = maxResults;
  }

  public final void run(Object scene) {
    this.matchLevel(scene, 0);
  }

  private boolean addResult(Object node) {
    // Accepts up to maxResults results. Returning false stops the whole traversal.
    if (this.results.size() >= this.maxResults) {
      return false;
    }
    this.results.add(node);
    return true;
  }

  private Object[] stack = new Object[100];
  private int stackTop = 0;

  /**
   * Returns false only when the result cap is hit, and that false travels up through every loop to
   * end the walk. A node its level rejects returns true, so the search goes on with its siblings.
   */
  private boolean matchLevel(Object node, int level) {
    Object o;
    // A null result means no match, and then no children are visited. The object the program
    // leaves on top is what gets collected or descended into, and it may differ from node.
    if ((o = execute(this.roots.get(level), node)) == null) {
      return true;
    }
    if (level == this.roots.size() - 1) {
      return addResult(o);
    }
    int i = 0;
    int kindOfBranch = SceneTreeIterator.kindOf(o);
    Object c;
    // Children are fetched by index until childAt returns null, and the branch kind is computed
    // only once for the matched object.
    while ((c = SceneTreeIterator.childAt(o, kindOfBranch, i++)) != null) {
      if (matchLevel(c, level + 1) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * Interprets the instruction array of one level, starting with the node as the only stack entry.
   * The low byte of each instruction is the opcode, and inst >> 8 is its operand: a jump target,
   * an index into names, or an integer.
   */
  private Object execute(ParsedFaces parsedFaces, Object node) {
    int ip = 0;
    // The stack is reset on every call. matchLevel's recursion does not disturb it, because
    // execute finishes before any child is tried.
    this.stackTop = 0;
    stack[this.stackTop++] = node;
    int[] code = parsedFaces.indices;
    while (ip < code.length) {
      int inst = code[ip++];
      switch (inst & 0xff) {
        case 1: {
          // push the object's name
          Object current = stack[this.stackTop - 1];
          stack[this.stackTop++] = current instanceof A3DObject ? ((A3DObject) current).getName() : null;
          break;
        }
        case 2: {
          // push the object's type name
          Object curr = stack[this.stackTop - 1];
          stack[this.stackTop++] = (curr == null) ? null : curr.getClass().getSimpleName();
          break;
        }
        // Pushes a null constant.
        case 3:
          stack[this.stackTop++] = null;
          break;
        // Duplicates the top entry.
        case 4: {
          stack[this.stackTop] = stack[this.stackTop - 1];
          this.stackTop++;
          break;
        }
        case 5: {
          boolean right = popBool();
          boolean left = popBool();
          pushBool(left && right);
          break;
        }
        case 6: {
          boolean right = popBool();
          boolean left = popBool();
          pushBool(left || right);
          break;
        }
        case 7: {
          boolean right = popBool();
          pushBool(!right);
          break;
        }
        case 65: {
          // compare the two topmost values, the operation is in the upper bits
          Comparable a = stack[this.stackTop - 2] instanceof Comparable ? (Comparable) (stack[this.stackTop - 2]) : null;
          Comparable b = stack[this.stackTop - 1] instanceof Comparable ? (Comparable) (stack[this.stackTop - 1]) : null;
          this.stackTop -= 2;
          // A null or non-Comparable left value counts as smaller. Otherwise, a missing right
          // value or one the left class cannot accept counts as greater, and only compatible pairs
          // use compareTo. For example, the string "a" against the integer 5 gives 1, so > and !=
          // are true.
          int cmp = a == null ? -1 : (b == null || !a.getClass().isInstance(b)) ? 1 : a.compareTo(b);
          // Operands 17 to 22 select <, <=, >, >=, == and !=, and any other operand throws.
          switch (inst >> 8) {
            case 17:
              pushBool(cmp < 0);
              break;
            case 18:
              pushBool(cmp <= 0);
              break;
            case 19:
              pushBool(cmp > 0);
              break;
            case 20:
              pushBool(cmp >= 0);
              break;
            case 21:
              pushBool(cmp == 0);
              break;
            case 22:
              pushBool(cmp != 0);
              break;
            default:
              throw new IllegalStateException("Invalid compare operation in query path.");
          }
          break;
        }
        // Pushes the string from the names table that the operand selects.
        case 66: {
          stack[this.stackTop++] = parsedFaces.names[inst >> 8];
          break;
        }
        case 67: {
          // Pushes the operand as a boxed integer, so a pushed 0 later reads as false and any
          // other value as true.
          stack[this.stackTop++] = (inst >> 8);
          break;
        }
        // Pushes the named property of the top entry without popping it. A value that is not an
        // A3DObject gives null.
        case 68: {
          String propName = parsedFaces.names[inst >> 8];
          Object current = stack[this.stackTop - 1];
          stack[this.stackTop++] = current instanceof A3DObject ? ((A3DObject) current).getProperty(propName) : null;
          break;
        }
        // Pops a condition and jumps to the operand address when it is true. Opcode 70 jumps when
        // the condition is false, and opcode 71 always jumps.
        case 69: {
          if (popBool()) {
            ip = inst >> 8;
          }
          break;
        }
        case 70: {
          if (popBool() == false) {
            ip = inst >> 8;
          }
          break;
        }
        case 71:
          ip = inst >> 8;
          break;
        // Pops a condition, and when it is false it sets the entry below it to null, which turns
        // that candidate into a non-match.
        case 72: {
          boolean v;
          if ((v = popBool()) == false) {
            (stack[this.stackTop - 1]) = null;
          }
          break;
        }
        // Unknown opcodes are skipped without error.
        default:
          break;
      }
    }
    return stack[--this.stackTop];
  }


  private boolean popBool() {
    if (FALSE_VALUE.equals(this.stack[--this.stackTop])) {
      return false;
    }
    return true;
  }

  private void pushBool(boolean flag) {
    this.stack[this.stackTop++] = flag ? TRUE_VALUE : FALSE_VALUE;
  }
}
