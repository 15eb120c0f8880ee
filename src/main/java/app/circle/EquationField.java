package app.circle;

/**
 * The slots of a linear system; the ordinals index the buffer and the document's fields.
 */
public enum EquationField
{
    // ResultX and ResultY come first: other callers pass their own ResultX/ResultY ordinals to
    // LinearSystemSolver.getResultAt.
    ResultX,
    ResultY,
    ResultZ,
    // Then equation by equation, in the order the screen shows the cells.
    CoefficientX1,
    CoefficientY1,
    CoefficientZ1,
    Constant1,
    CoefficientX2,
    CoefficientY2,
    CoefficientZ2,
    Constant2,
    CoefficientX3,
    CoefficientY3,
    CoefficientZ3,
    Constant3,
    LeftSideEquation1,
    LeftSideEquation2,
    LeftSideEquation3,
    RightSideEquation1,
    RightSideEquation2,
    RightSideEquation3
}
