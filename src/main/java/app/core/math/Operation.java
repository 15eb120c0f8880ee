/*
 * Represents sums, products and quotients of expressions under a shared exponent, and works them
 * into a normal form for simplifying, multiplying out and reading off coefficients. The static
 * builders wrap their arguments in fresh lists; sum and product builders fold operands that
 * contain no variables through norm right away. norm recursively calls normSum, normProduct,
 * normQuotient and raise to build a new tree. expandCanon and multiplyOut then distribute products
 * over sums. simplify and expand copy that result back into the receiving node through become, and
 * body and productTokens turn a node into display tokens. Operand lists are live and mutable, so
 * anything holding getOperands or an operand sees later changes.
 */
package app.core.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sum, product or quotient of operands, raised to the node's exponent. Subtraction is a sum
 * with a negated operand; a single operand with an exponent is a power or root, e.g.
 * new Operation(e, new Fraction(1, 2)) is √e. Operands are held, not copied, and stay mutable.
 */
public class Operation extends Expression {
    /**
     * key() embeds operator.ordinal(), so reordering these constants changes every operation key
     * and with it which terms and factors count as alike.
     */
    public enum Operator {
        Addition, Multiplication, Division
    }

    /**
     * Not final because become replaces it with the operator of a simplified result.
     */
    private Operator operator;
    /**
     * Order matters only for Division, where operand 0 is the numerator and the product of the
     * rest is the denominator.
     */
    private List<Expression> operands = new ArrayList<>();
    /**
     * A request for brackets; isGrouped honours it only at exponent one, and become clears it when
     * the new content no longer needs brackets.
     */
    private boolean grouped;

    /** A product that starts with first (more factors follow through addOperand). */
    public Operation(Expression first) {
        // Defaults to Multiplication, so a lone operand followed by addOperand calls builds a
        // product.
        this(first, Operator.Multiplication);
    }

    /**
     * With one operand the node renders and evaluates as that operand until more are added.
     */
    public Operation(Expression first, Operator operator) {
        this.operator = operator;
        operands.add(first);
    }

    public Operation(Expression first, Operator operator, Fraction exponent) {
        this(first, operator);
        this.exponent = exponent;
    }

    /** base raised to exponent. */
    public Operation(Expression base, Fraction exponent) {
        this(base, Operator.Multiplication, exponent);
    }

    /**
     * Takes the list as given without copying; builders pass a fresh ArrayList and clone passes
     * its own copies.
     */
    private Operation(Operator operator, List<Expression> operands) {
        this.operator = operator;
        this.operands = operands;
    }

    // ---- building ----

    public static Operation sum(Expression... operands) {
        // Arrays.asList alone is fixed-size, so it is wrapped in an ArrayList to let addOperand
        // grow the sum later.
        return folded(new Operation(Operator.Addition, new ArrayList<>(Arrays.asList(operands))));
    }

    public static Operation add(Expression... operands) {
        return sum(operands);
    }

    public static Operation plus(Expression a, Expression b) {
        return sum(a, b);
    }

    public static Operation sumOfThree(Expression a, Expression b, Expression c) {
        return sum(a, b, c);
    }

    /** a − b. */
    public static Operation subtract(Expression a, Expression b) {
        // subtract(5, 2) becomes sum(5, (−1)·2), which has no variable, so folded returns a sum
        // whose only operand is 3.
        return sum(a, negate(b));
    }

    public static Operation difference(Expression a, Expression b) {
        return subtract(a, b);
    }

    public static Operation multiply(Expression... factors) {
        return folded(new Operation(Operator.Multiplication, new ArrayList<>(Arrays.asList(factors))));
    }

    public static Operation product(Expression... factors) {
        return multiply(factors);
    }

    public static Operation productOfThree(Expression a, Expression b, Expression c) {
        return multiply(a, b, c);
    }

    public static Operation multiplyAll(Expression a, Expression b, Expression c) {
        return multiply(a, b, c);
    }

    public static Operation times(Expression a, Expression b) {
        return multiply(a, b);
    }

    /** a / b. */
    public static Operation quotient(Expression a, Expression b) {
        // Unlike sum and multiply, quotients are not folded: 6/3 stays a quotient until simplify
        // or norm runs.
        return new Operation(Operator.Division, new ArrayList<>(Arrays.asList(a, b)));
    }

    public static Operation divide(Expression a, Expression b) {
        return quotient(a, b);
    }

    public static Operation fraction(Expression a, Expression b) {
        return quotient(a, b);
    }

    /** −e, kept as (−1)·e, so x − 0 stays as written. */
    public static Operation negate(Expression e) {
        // Not folded, so negate(3) stays (−1)·3 and renders as "-3".
        return new Operation(Operator.Multiplication, new ArrayList<>(Arrays.asList(new Constant(-1L), e)));
    }

    public static Operation power(Expression e, Fraction exponent) {
        return new Operation(e, exponent);
    }

    /**
     * A sum or product of numbers alone comes out worked out (sum(1, 2) is 3, so a determinant
     * reads W = -3); negations, quotients and powers stay as built (25^(1/2) until simplified),
     * and so does whatever the constructors and addOperand build.
     */
    private static Operation folded(Operation o) {
        // hasVariable(null) is the same any-variable test that containsVariable(e) uses.
        if (!o.hasVariable(null)) {
            // The value becomes the only operand, so operands added later still join this sum
            // or product.
            o.operands = new ArrayList<>(Collections.singletonList(norm(o)));
        }
        return o;
    }

    /**
     * Appends to the live list without refolding: sum(1, 2) followed by addOperand(x) gives 3 + x.
     */
    public void addOperand(Expression operand) {
        operands.add(operand);
    }

    public void add(Expression operand) {
        addOperand(operand);
    }

    public void append(Expression operand) {
        addOperand(operand);
    }

    public void appendOperand(Expression operand) {
        addOperand(operand);
    }

    /**
     * Returns the node's own list, not a copy, so edits to it change this operation.
     */
    public List<Expression> getOperands() {
        return operands;
    }

    public Expression getOperand(int index) {
        return operands.get(index);
    }

    /** Shows this operation in brackets. */
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void enableBrackets() {
        setGrouped(true);
    }

    public void wrap() {
        setGrouped(true);
    }

    /**
     * Sets the bracket flag, exactly as setGrouped does.
     */
    public void setReduced(boolean grouped) {
        setGrouped(grouped);
    }

    /**
     * On a raised node the request is ignored here, so format and isSum treat it as unbracketed.
     */
    boolean isGrouped() {
        return grouped && exponent.isOne();
    }

    // ---- questions ----

    public static boolean containsVariable(Expression e) {
        return e.hasVariable(null);
    }

    /** Whether v is still there once e is multiplied out and like terms are combined. */
    public static boolean containsVariable(Expression e, Variable v) {
        // Expanding first makes a cancelled variable absent: for x + 1 − x the x terms add to zero
        // and only 1 is left, so the answer is false.
        return expanded(e).hasVariable(v.getName());
    }

    public static boolean isSymbolic(Expression e) {
        return containsVariable(e);
    }

    public static boolean isVariable(Expression e) {
        return Variable.isVariable(e);
    }

    /** The value of e as one exact constant, or null when it is not a number. */
    public static Constant asConstant(Expression e) {
        // norm folds the whole tree, so sum(x, 2) yields null while quotient(6, 3) yields 2.
        Expression n = norm(e);
        return n instanceof Constant ? (Constant) n : null;
    }

    /** Whether e is a rational number. */
    public static boolean isFraction(Expression e) {
        Constant c = asConstant(e);
        // Rational means exact, with no radical part and no exponent of its own.
        return c != null && !c.isDecimal() && c.radicalKey().isEmpty() && c.exponent.isOne();
    }

    /** Whether e comes down to a single number or variable. */
    public static boolean isSimple(Expression e) {
        Expression n = norm(e);
        return n instanceof Constant || n instanceof Variable;
    }

    /**
     * The coefficient of v (with v's exponent) in poly once multiplied out, e.g. −3 for a² in
     * 1·(a²+1) − 4a²; null when there is no such term.
     */
    public static Expression coefficientOf(Expression poly, Variable v) {
        // Each term of the expanded polynomial is scanned for a factor with v's name and exact
        // exponent; the remaining factors become that term's coefficient. For 1·(a²+1) − 4a² the
        // expansion is −3a² + 1; the first term leaves [−3], and the second has no a².
        List<Expression> found = new ArrayList<>();
        for (Expression term : terms(expanded(poly))) {
            List<Expression> factors = factors(term);
            for (int i = 0; i < factors.size(); i++) {
                Expression f = factors.get(i);
                // The exponent must match exactly, so asking for a finds nothing in a term holding
                // a² and vice versa.
                if (f instanceof Variable && ((Variable) f).getName().equals(v.getName())
                        && f.exponent.equals(v.exponent)) {
                    List<Expression> rest = new ArrayList<>(factors);
                    rest.remove(i);
                    // A term is skipped when its other factors still hold v. When the term is v
                    // alone, rest is empty, and multiply() and normProduct of an empty list both
                    // give 1.
                    if (!multiply(rest.toArray(new Expression[0])).hasVariable(v.getName())) {
                        found.add(normProduct(rest));
                    }
                    // Only the first matching factor of a term is considered.
                    break;
                }
            }
        }
        Expression result = found.isEmpty() ? null : normSum(found);
        // Coefficients from several terms are added, and a sum that comes to zero is reported as
        // no term.
        return result == null || isZeroConstant(result) ? null : result.clone();
    }

    /** poly multiplied out without the terms that hold the variable name. */
    public static Expression without(Expression poly, String name) {
        List<Expression> kept = new ArrayList<>();
        // Works on the multiplied-out form, so without(x(x+1) + 2, "x") looks at x² + x + 2 and
        // returns 2; when every term holds the name, normSum of nothing gives 0.
        for (Expression term : terms(expanded(poly))) {
            if (!term.hasVariable(name)) {
                kept.add(term);
            }
        }
        return normSum(kept).clone();
    }

    // ---- in place ----

    /**
     * Folds numbers (sin 30° included), reduces roots, combines like terms and factors, drops
     * zero terms and unit factors, divides out numeric denominators; this object takes the
     * result.
     */
    @Override
    public Expression simplify() {
        // norm builds a separate tree, and become copies it into this node so other holders of
        // this object see the simplified form.
        become(norm(this));
        return this;
    }

    /** Multiplies out products of sums and whole powers of sums, then simplifies. */
    public void expand() {
        // norm runs first because expandCanon relies on normal form, such as flat sums and a
        // leading numeric coefficient.
        become(expandCanon(norm(this)));
    }

    @Override
    public Expression substitute(String name, Expression value) {
        // Each operand is replaced by whatever its substitute returns; nothing is renormalized, so
        // substituting 2 for x in x + 3 gives 2 + 3 until simplify.
        for (int i = 0; i < operands.size(); i++) {
            operands.set(i, operands.get(i).substitute(name, value));
        }
        return this;
    }

    private void become(Expression result) {
        // Cloning keeps this node from sharing operands with the tree the result came from.
        result = result.clone();
        if (result instanceof Operation) {
            Operation o = (Operation) result;
            operator = o.operator;
            // grouped is not taken from the result; it is decided below from the new content.
            operands = o.operands;
            exponent = o.exponent;
        } else {
            // A Constant, Variable or Trig result carries its own exponent, so it is wrapped as a
            // single operand at exponent one: simplifying 2 + 3 leaves operands [5].
            operands = new ArrayList<>(Collections.singletonList(result));
            exponent = Fraction.ONE;
        }
        // Brackets stay only where the result still needs them: around a sum or a negative term.
        String[] tokens = body();
        // body() reads the fields set above, so this test must come after them.
        grouped &= isPlainSum(this) || tokens.length > 0 && tokens[0].equals("-");
    }

    @Override
    public double getValue() {
        // Folds left to right, so a Division with operands a, b, c evaluates as a/b/c, which
        // equals a over b·c, as body shows it; the list must not be empty.
        double value = operands.get(0).getValue();
        for (Expression operand : operands.subList(1, operands.size())) {
            double v = operand.getValue();
            value = operator == Operator.Addition ? value + v
                    : operator == Operator.Multiplication ? value * v : value / v;
        }
        return applyExponent(value);
    }

    @Override
    public Operation clone() {
        // Each operand is cloned into a new list, and grouped is copied explicitly after
        // copyFlags.
        List<Expression> copies = new ArrayList<>();
        for (Expression operand : operands) {
            copies.add(operand.clone());
        }
        Operation copy = copyFlags(new Operation(operator, copies));
        copy.grouped = grouped;
        return copy;
    }

    // ---- rendering ----

    @Override
    public String[] format() {
        String[] tokens = super.format();
        // Brackets come only from isGrouped, so a flag set on a raised node adds nothing here.
        return isGrouped() ? Algebra.bracket(tokens) : tokens;
    }

    /** Renders the operation (GeometryConstruction calls the render copy()). */
    public String[] copy() {
        return format();
    }

    @Override
    String[] body() {
        // A single operand shows exactly as that operand, which is how a folded sum such as [3]
        // shows "3".
        if (operands.size() == 1) {
            return operands.get(0).format();
        }
        List<String> out = new ArrayList<>();
        if (operator == Operator.Addition) {
            for (int i = 0; i < operands.size(); i++) {
                String[] t = operands.get(i).format();
                // A later term starting with "-" takes the place of the "+": x + (−3) shows as x -
                // 3, while a negative first term keeps its own sign.
                if (i > 0 && t.length > 0 && t[0].equals("-")) {
                    out.add("-");
                    out.addAll(Arrays.asList(t).subList(1, t.length));
                } else {
                    if (i > 0) {
                        out.add("+");
                    }
                    out.addAll(Arrays.asList(t));
                }
            }
        } else if (operator == Operator.Multiplication) {
            out.addAll(Arrays.asList(productTokens(operands)));
        } else {
            String[] numerator = operands.get(0).format();
            // With more than two operands, the operands after the first are shown side by side as
            // one product under the fraction bar.
            String[] denominator = operands.size() == 2 ? operands.get(1).format()
                    : productTokens(operands.subList(1, operands.size()));
            // A leading minus is moved in front of the fraction, so (−x)/y shows as - x/y; a sum
            // numerator such as −x + 1 keeps its sign inside.
            if (numerator.length > 0 && numerator[0].equals("-") && !isSum(operands.get(0))) {
                out.add("-");
                numerator = Arrays.copyOfRange(numerator, 1, numerator.length);
            }
            out.addAll(Arrays.asList(Algebra.fraction(numerator, denominator)));
        }
        return out.toArray(new String[0]);
    }

    /** Factors side by side: −1 in front shows as "-", sums and later negatives in brackets. */
    private static String[] productTokens(List<Expression> factors) {
        List<String> out = new ArrayList<>();
        boolean first = true;
        for (int i = 0; i < factors.size(); i++) {
            Expression f = factors.get(i);
            // A leading −1 next to other factors is shown as a bare "-"; first stays true, so no
            // "·" follows it: (−1)·3 shows as -3.
            if (i == 0 && factors.size() > 1 && f.key().equals(new Constant(-1L).key())) {
                out.add("-");
                continue;
            }
            String[] t = f.format();
            // Sums are bracketed, and so is a negative factor once anything precedes it: (−1)·(−2)
            // shows as - (-2).
            if (isSum(f) || (!out.isEmpty() && t.length > 0 && t[0].equals("-"))) {
                t = Algebra.bracket(t);
            }
            // A dot goes before a factor that starts with a digit or a fraction, so 2·3 does not
            // read as 23, while 2x stays juxtaposed.
            if (!first && t.length > 0 && (Character.isDigit(t[0].charAt(0)) || t[0].equals("<frac>"))) {
                out.add("·");
            }
            out.addAll(Arrays.asList(t));
            first = false;
        }
        return out.toArray(new String[0]);
    }

    /** A sum shown without brackets of its own. */
    private static boolean isSum(Expression e) {
        // A sum already bracketed by itself or by a wrapper around it does not count, so
        // productTokens never brackets it twice.
        Expression inner = unwrap(e);
        return inner instanceof Operation && isPlainSum(inner) && !((Operation) inner).isGrouped()
                && !(e instanceof Operation && ((Operation) e).isGrouped());
    }

    @Override
    boolean needsBrackets() {
        // A single-operand wrapper needs brackets only when its operand does or carries its own
        // exponent; a real sum, product or quotient always does.
        if (operands.size() == 1) {
            Expression operand = operands.get(0);
            return !operand.exponent.isOne() || operand.needsBrackets();
        }
        return true;
    }

    @Override
    String key() {
        // Operand keys are sorted for sums and products, so x·2 and 2·x get equal keys, while a/b
        // and b/a stay distinct.
        List<String> keys = new ArrayList<>();
        for (Expression operand : operands) {
            keys.add(operand.key());
        }
        if (operator != Operator.Division) {
            Collections.sort(keys);
        }
        // A one-operand wrapper's key differs from its operand's key, which is why unwrap and norm
        // remove such wrappers before keys are compared.
        return "o" + operator.ordinal() + keys + "^" + exponent;
    }

    @Override
    boolean hasVariable(String name) {
        // An empty operand list holds no variable.
        for (Expression operand : operands) {
            if (operand.hasVariable(name)) {
                return true;
            }
        }
        return false;
    }

    /** The single operand of a bracket-free wrapper, repeatedly; e itself otherwise. */
    static Expression unwrap(Expression e) {
        // Stops at a wrapper whose exponent is not one, since removing it would lose that
        // exponent.
        while (e instanceof Operation && ((Operation) e).operands.size() == 1 && e.exponent.isOne()) {
            e = ((Operation) e).operands.get(0);
        }
        return e;
    }

    // ---- normal form ----
    // norm builds a fresh tree in normal form: numbers folded into one leading Constant, sums
    // and products flat with like terms and factors combined, no Division by a number and no
    // single-operand Operation.

    private static boolean isPlainSum(Expression e) {
        // A one-operand or raised sum is not a plain sum, so terms() treats it as a single term.
        return e instanceof Operation && ((Operation) e).operator == Operator.Addition
                && ((Operation) e).operands.size() > 1 && e.exponent.isOne();
    }

    private static boolean isPlain(Expression e, Operator operator) {
        return e instanceof Operation && ((Operation) e).operator == operator
                && ((Operation) e).operands.size() > 1 && e.exponent.isOne();
    }

    /** A number with no exponent of its own. */
    private static boolean isNumber(Expression e) {
        return e instanceof Constant && e.exponent.isOne();
    }

    /** Built from numbers alone, without variables or functions. */
    private static boolean isNumeric(Expression e) {
        // Only Constant leaves count; a Variable or Trig anywhere makes the tree non-numeric.
        if (e instanceof Operation) {
            for (Expression operand : ((Operation) e).operands) {
                if (!isNumeric(operand)) {
                    return false;
                }
            }
            return true;
        }
        return e instanceof Constant;
    }

    private static boolean isZeroConstant(Expression e) {
        // Exact comparison, unlike the tolerance normSum applies to decimal coefficients.
        return e instanceof Constant && e.getValue() == 0.0;
    }

    private static boolean isOne(Constant c) {
        // A decimal 1 never counts as one, so its factor is kept visible.
        return !c.isDecimal() && c.radicalKey().isEmpty() && c.getFraction().isOne();
    }

    static Expression norm(Expression e) {
        Expression result;
        // Any Expression that is not a Constant, Variable or Trig is cast to Operation below.
        if (e instanceof Constant) {
            result = raise(((Constant) e).reducedBase(), e.exponent);
        } else if (e instanceof Variable) {
            // x⁰ becomes 1; otherwise a clone, so the result shares nothing with the input.
            result = e.exponent.isZero() ? new Constant(1L) : e.clone();
        } else if (e instanceof Trig) {
            // A standard angle's function becomes its exact value: sin 30° = 1/2.
            Trig t = new Trig(((Trig) e).getKind(), norm(((Trig) e).getArgument()));
            Expression exact = t.exactValue();
            if (exact == null && isNumber(t.getArgument()) && ((Constant) t.getArgument()).isDecimal()) {
                // An angle known only as a decimal gives a decimal: 6 sin 53,13° = 4,8.
                exact = Constant.decimal(t.getValue());
            }
            // The exact value is normalized and then raised, so sin²30° becomes (1/2)² = 1/4.
            result = raise(exact != null ? norm(exact) : t, e.exponent);
        } else {
            Operation o = (Operation) e;
            List<Expression> parts = new ArrayList<>();
            for (Expression operand : o.operands) {
                parts.add(norm(operand));
            }
            Expression inner;
            if (parts.size() == 1) {
                // A one-operand node of any operator dissolves into its operand, matching how body
                // and getValue treat it.
                inner = parts.get(0);
            } else if (o.operator == Operator.Addition) {
                inner = normSum(parts);
            } else if (o.operator == Operator.Multiplication) {
                inner = normProduct(parts);
            } else {
                // All later operands are multiplied into one denominator, so a/b/c becomes a over
                // b·c.
                inner = normQuotient(parts.get(0), normProduct(parts.subList(1, parts.size())));
            }
            result = raise(inner, o.exponent);
            if (isNumeric(result)) {
                // Numbers alone are multiplied out: (3 + √3)(3 − √3) = 6.
                result = expandCanon(result);
            }
        }
        // Flags are OR-ed onto the result, so normalizing never clears the degree or approximation
        // marks of the input.
        result.degrees |= e.degrees;
        result.approximate |= e.approximate;
        return result;
    }

    /** The terms of a normal-form expression. */
    private static List<Expression> terms(Expression n) {
        // Returns the node's own list; callers that remove from it copy first, as coefficientOf
        // and normQuotient do.
        return isPlainSum(n) ? ((Operation) n).operands : Collections.singletonList(n);
    }

    /** The factors of a normal-form term. */
    private static List<Expression> factors(Expression n) {
        return isPlain(n, Operator.Multiplication) ? ((Operation) n).operands : Collections.singletonList(n);
    }

    private static String factorKey(List<Expression> factors) {
        List<String> keys = new ArrayList<>();
        for (Expression f : factors) {
            keys.add(f.key());
        }
        // Sorted keys make the order of factors irrelevant: x·y and y·x give the same key.
        Collections.sort(keys);
        return keys.toString();
    }

    static Expression normSum(List<Expression> parts) {
        // key of radical and other factors -> {rational coefficient, radical, other factors}
        Map<String, Object[]> like = new LinkedHashMap<>();
        // Parts are already in normal form, so flattening one level is enough to remove nested
        // sums.
        List<Expression> flat = new ArrayList<>();
        for (Expression part : parts) {
            flat.addAll(terms(part));
        }
        boolean decimal = false;
        for (Expression term : flat) {
            decimal |= isNumber(term) && ((Constant) term).isDecimal();
        }
        for (Expression term : flat) {
            List<Expression> rest = new ArrayList<>(factors(term));
            Constant coefficient = new Constant(1L);
            // normProduct always puts a numeric coefficient first, so only position 0 needs
            // checking.
            if (isNumber(rest.get(0))) {
                coefficient = (Constant) rest.remove(0);
            }
            // Only bare numbers become decimal; coefficients of variables keep their exact form.
            if (decimal && rest.isEmpty()) {
                // A decimal makes the sum of the numbers a decimal: 1,5 + √3 = 3,23.
                coefficient = Constant.decimal(coefficient.getValue());
            }
            // Terms combine only when both the radical part and the other factors agree: 2x + 3x
            // share a key and their coefficients add to 5.
            String key = coefficient.radicalKey() + factorKey(rest);
            // LinkedHashMap keeps terms in the order of first appearance, so x + 1 stays x + 1
            // rather than being reordered.
            Object[] entry = like.get(key);
            if (entry == null) {
                like.put(key, new Object[]{coefficient.factor(), coefficient.radical(), rest});
            } else {
                entry[0] = Constant.plus((Constant) entry[0], coefficient.factor());
            }
        }
        List<Expression> result = new ArrayList<>();
        for (Object[] entry : like.values()) {
            Constant coefficient = (Constant) entry[0];
            // Decimal coefficients count as zero within MathUtil tolerance, exact ones only at
            // exactly zero; either way the term is dropped.
            if (coefficient.isDecimal() ? MathUtil.isEqual(coefficient.getValue(), 0.0) : coefficient.getValue() == 0.0) {
                continue;
            }
            @SuppressWarnings("unchecked")
            List<Expression> rest = new ArrayList<>((List<Expression>) entry[2]);
            Constant number = Constant.times(coefficient, (Constant) entry[1]);
            // A coefficient of one is left out unless nothing else remains: 1·x becomes x, but a
            // lone 1 stays.
            if (rest.isEmpty() || !isOne(number)) {
                rest.add(0, number);
            }
            result.add(rest.size() == 1 ? rest.get(0) : new Operation(Operator.Multiplication, rest));
        }
        if (result.isEmpty()) {
            // Every term cancelled, as in x − x, so the sum is 0.
            return new Constant(0L);
        }
        return result.size() == 1 ? result.get(0) : new Operation(Operator.Addition, result);
    }

    static Expression normProduct(List<Expression> parts) {
        Constant coefficient = new Constant(1L);
        List<Expression> others = new ArrayList<>();
        List<Expression> numerators = new ArrayList<>();
        List<Expression> denominators = new ArrayList<>();
        List<Expression> flat = new ArrayList<>();
        for (Expression part : parts) {
            flat.addAll(factors(part));
        }
        for (Expression f : flat) {
            // When Constant.times gives null, the number is not merged into the coefficient and is
            // kept as an ordinary factor instead.
            Constant product = isNumber(f) ? Constant.times(coefficient, (Constant) f) : null;
            if (product != null) {
                coefficient = product;
            } else if (isPlain(f, Operator.Division)) {
                // Plain quotients have exactly two operands after normalization, so only operands
                // 0 and 1 are taken.
                numerators.add(((Operation) f).operands.get(0));
                denominators.add(((Operation) f).operands.get(1));
            } else {
                mergeFactor(others, f);
            }
        }
        // Any quotient factor turns the whole product into one quotient: 2·(x/y)·z becomes 2xz
        // over y.
        if (!denominators.isEmpty()) {
            numerators.add(coefficient);
            numerators.addAll(others);
            return normQuotient(normProduct(numerators), normProduct(denominators));
        }
        // Checked after the quotient case; 0·(x/y) still reaches 0, because normQuotient returns 0
        // for a zero numerator.
        if (coefficient.getValue() == 0.0) {
            return new Constant(0L);
        }
        // A number times a single sum is distributed, 2(x + 1) giving 2x + 2; (x + 1)·y is left as
        // it is.
        if (others.size() == 1 && isPlainSum(others.get(0)) && !isOne(coefficient)) {
            List<Expression> distributed = new ArrayList<>();
            for (Expression term : terms(others.get(0))) {
                distributed.add(normProduct(Arrays.asList(coefficient, term)));
            }
            return normSum(distributed);
        }
        // Variables first, by name; other factors keep their order.
        List<Expression> sorted = new ArrayList<>();
        for (Expression f : others) {
            if (f instanceof Variable) {
                sorted.add(f);
            }
        }
        // List.sort is stable and ignores case, so b·A becomes A·b and equal names keep their
        // order.
        sorted.sort((a, b) -> ((Variable) a).getName().compareToIgnoreCase(((Variable) b).getName()));
        for (Expression f : others) {
            if (!(f instanceof Variable)) {
                sorted.add(f);
            }
        }
        // The coefficient leads unless it is exactly one and other factors exist.
        if (sorted.isEmpty() || !isOne(coefficient)) {
            sorted.add(0, coefficient);
        }
        return sorted.size() == 1 ? sorted.get(0) : new Operation(Operator.Multiplication, sorted);
    }

    /** Adds f to the factors, adding exponents to an equal base already there. */
    private static void mergeFactor(List<Expression> factors, Expression f) {
        // Bases are compared by key with the exponent set to one, so x·x² merges into x³ and
        // x²·x⁻² drops out entirely.
        String base = withExponent(f, Fraction.ONE).key();
        for (int i = 0; i < factors.size(); i++) {
            Expression g = factors.get(i);
            // Constant factors are never merged here; they only reach this list when they could
            // not join the coefficient.
            if (!(g instanceof Constant) && withExponent(g, Fraction.ONE).key().equals(base)) {
                Fraction sum = g.exponent.add(f.exponent);
                if (sum.isZero()) {
                    factors.remove(i);
                } else {
                    factors.set(i, withExponent(g, sum));
                }
                return;
            }
        }
        factors.add(f);
    }

    private static Expression withExponent(Expression e, Fraction exponent) {
        // Works on a clone so the caller's node keeps its exponent.
        Expression copy = e.clone();
        copy.exponent = exponent;
        return copy;
    }

    static Expression normQuotient(Expression numerator, Expression denominator) {
        if (isNumber(denominator)) {
            // A numeric denominator becomes a factor: x/2 turns into (1/2)·x. Division by zero, or
            // a number with no exact inverse, stays as a quotient.
            Constant inverse = denominator.getValue() == 0.0 ? null : ((Constant) denominator).raise(new Fraction(-1));
            return inverse == null ? new Operation(Operator.Division, new ArrayList<>(Arrays.asList(numerator, denominator)))
                    : normProduct(Arrays.asList(numerator, inverse));
        }
        if (isZeroConstant(numerator)) {
            return new Constant(0L);
        }
        // (a/b)/c becomes a over b·c, and below, a/(b/c) becomes a·c over b, so the result never
        // nests quotients.
        if (isPlain(numerator, Operator.Division)) {
            List<Expression> n = ((Operation) numerator).operands;
            return normQuotient(n.get(0), normProduct(Arrays.asList(n.get(1), denominator)));
        }
        if (isPlain(denominator, Operator.Division)) {
            List<Expression> d = ((Operation) denominator).operands;
            return normQuotient(normProduct(Arrays.asList(numerator, d.get(1))), d.get(0));
        }
        // Identical sides give 1 without any check that they are nonzero.
        if (numerator.key().equals(denominator.key())) {
            return new Constant(1L);
        }
        // Numbers of both sides are put together: 2x/(4y) = x/(2y).
        List<Expression> top = new ArrayList<>(factors(numerator));
        List<Expression> bottom = new ArrayList<>(factors(denominator));
        Constant n = isNumber(top.get(0)) ? (Constant) top.remove(0) : new Constant(1L);
        Constant d = isNumber(bottom.get(0)) ? (Constant) bottom.remove(0) : new Constant(1L);
        Constant inverse = d.raise(new Fraction(-1));
        // k is the ratio n/d of the leading numbers, for example 2 and 4 in 2x/(4y), so k = 1/2.
        Constant k = inverse == null ? null : Constant.times(n, inverse);
        if (k == null) {
            return new Operation(Operator.Division, new ArrayList<>(Arrays.asList(numerator, denominator)));
        }
        if (k.isDecimal()) {
            top.add(0, k);
        } else {
            // An exact k is split into its numerator with any radical on top and its denominator
            // below: 2x/(4y) gives top [1, x] and bottom [2, y], that is x/(2y).
            top.add(0, Constant.times(new Constant(k.getFraction().getNumerator()), k.radical()));
            bottom.add(0, new Constant(k.getFraction().getDenominator()));
        }
        Expression newTop = normProduct(top);
        Expression newBottom = normProduct(bottom);
        if (newTop.key().equals(newBottom.key())) {
            return new Constant(1L);
        }
        // A bare numeric denominator goes back through the first branch so it ends up as a
        // product, not a quotient.
        return isNumber(newBottom) ? normQuotient(newTop, newBottom)
                : new Operation(Operator.Division, new ArrayList<>(Arrays.asList(newTop, newBottom)));
    }

    /** base (normal form) raised to power, in normal form. */
    private static Expression raise(Expression base, Fraction power) {
        if (power.isOne()) {
            return base;
        }
        if (power.isZero()) {
            // Any base raised to zero gives 1 here, 0⁰ included.
            return new Constant(1L);
        }
        if (base instanceof Constant) {
            // A number kept as a power (too large to work out exactly) takes the product of both
            // powers, (√x)² = x, but (x²)^½ of a negative x as a decimal.
            if (!base.exponent.isOne() && !power.isInteger() && ((Constant) base).isNegative()) {
                return Constant.decimal(Math.pow(base.getValue(), power.doubleValue()));
            }
            Fraction combined = base.exponent.multiply(power);
            // Exponents multiply and Constant.raise tries an exact value; when it cannot give one,
            // the number is kept with the combined exponent.
            Constant raised = ((Constant) withExponent(base, Fraction.ONE)).raise(combined);
            return raised != null ? raised : withExponent(base, combined);
        }
        if (isPlain(base, Operator.Multiplication)) {
            List<Expression> factors = ((Operation) base).operands;
            boolean negative = factors.get(0) instanceof Constant && ((Constant) factors.get(0)).isNegative();
            // (2x)² becomes 4x², but a fractional power of a product with a negative leading
            // number stays unsplit.
            if (power.isInteger() || !negative) {
                List<Expression> raised = new ArrayList<>();
                for (Expression f : factors) {
                    raised.add(raise(f, power));
                }
                return normProduct(raised);
            }
        }
        if (isPlain(base, Operator.Division)) {
            List<Expression> parts = ((Operation) base).operands;
            return normQuotient(raise(parts.get(0), power), raise(parts.get(1), power));
        }
        Fraction combined = base.exponent.multiply(power);
        // Other bases multiply exponents on a copy, so (x²)³ becomes x⁶.
        return combined.isZero() ? new Constant(1L) : withExponent(base, combined);
    }

    /** e in normal form with products of sums and whole powers of sums multiplied out. */
    private static Expression expanded(Expression e) {
        return expandCanon(norm(e));
    }

    private static Expression expandCanon(Expression n) {
        if (!(n instanceof Operation)) {
            return n;
        }
        Operation o = (Operation) n;
        if (isPlainSum(o)) {
            List<Expression> parts = new ArrayList<>();
            for (Expression term : o.operands) {
                parts.add(expandCanon(term));
            }
            return normSum(parts);
        }
        if (isPlain(o, Operator.Multiplication)) {
            Expression result = new Constant(1L);
            for (Expression f : o.operands) {
                // Factors are multiplied out one at a time, starting from 1, so a product of any
                // number of sums ends as one flat sum.
                result = multiplyOut(result, expandCanon(f));
            }
            return result;
        }
        if (isPlain(o, Operator.Division)) {
            // Only the numerator is multiplied out; the denominator stays as it is.
            return normQuotient(expandCanon(o.operands.get(0)), o.operands.get(1));
        }
        long power = o.exponent.getNumerator();
        // Only integer powers from 2 to 20 are multiplied out, so (x+1)³ becomes three multiplyOut
        // steps; negative, fractional or larger powers stay as powers.
        if (o.exponent.isInteger() && power >= 2 && power <= 20) {
            // Removing the exponent first keeps expandCanon from reaching this branch again for
            // the same node.
            Expression base = expandCanon(withExponent(o, Fraction.ONE));
            Expression result = base;
            for (long i = 1; i < power; i++) {
                result = multiplyOut(result, base);
            }
            return result;
        }
        return n;
    }

    private static Expression multiplyOut(Expression a, Expression b) {
        List<Expression> products = new ArrayList<>();
        for (Expression x : terms(a)) {
            for (Expression y : terms(b)) {
                // Every term of a meets every term of b, and normSum then combines like terms: (x
                // + 1)(x − 1) gives x² − x + x − 1, which becomes x² − 1.
                products.add(normProduct(Arrays.asList(x, y)));
            }
        }
        return normSum(products);
    }
}
