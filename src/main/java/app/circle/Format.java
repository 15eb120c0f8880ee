package app.circle;

import app.core.math.Algebra;

/**
 * Symbols of the slots of a linear system: a, b, c at x, y, z and d for the constant, with the
 * number of the equation as subscript.
 */
public class Format
{
    /**
     * The symbol of the slot, e.g. a₁ for the x coefficient of the first equation.
     */
    public static String[] getFieldName(int field)
    {
        switch (EquationField.values()[field]) {
            case ResultX:
                return new String[]{"x"};
            case ResultY:
                return new String[]{"y"};
            case ResultZ:
                return new String[]{"z"};
            case CoefficientX1:
            case CoefficientX2:
            case CoefficientX3:
                return indexed("a", field);
            case CoefficientY1:
            case CoefficientY2:
            case CoefficientY3:
                return indexed("b", field);
            case CoefficientZ1:
            case CoefficientZ2:
            case CoefficientZ3:
                return indexed("c", field);
            case Constant1:
            case Constant2:
            case Constant3:
                return indexed("d", field);
            case LeftSideEquation1:
            case LeftSideEquation2:
            case LeftSideEquation3:
                return indexed("L", field);
            default:
                return indexed("P", field);
        }
    }

    /**
     * The number of the slot's equation ({"1"}, {"2"} or {"3"}); empty for a result.
     */
    public static String[] getSubscript(int field)
    {
        switch (EquationField.values()[field]) {
            case CoefficientX1:
            case CoefficientY1:
            case CoefficientZ1:
            case Constant1:
            case LeftSideEquation1:
            case RightSideEquation1:
                return new String[]{"1"};
            case CoefficientX2:
            case CoefficientY2:
            case CoefficientZ2:
            case Constant2:
            case LeftSideEquation2:
            case RightSideEquation2:
                return new String[]{"2"};
            case CoefficientX3:
            case CoefficientY3:
            case CoefficientZ3:
            case Constant3:
            case LeftSideEquation3:
            case RightSideEquation3:
                return new String[]{"3"};
            default:
                return new String[0];
        }
    }

    private static String[] indexed(String letter, int field)
    {
        return new String[]{letter, Algebra.SUBSCRIPT_START, getSubscript(field)[0], Algebra.SUBSCRIPT_END};
    }
}
