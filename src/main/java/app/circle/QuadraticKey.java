package app.circle;

/**
 * Części rozwiązania równania kwadratowego, podawane do QuadraticSolver.buildSolution.
 */
public enum QuadraticKey
{
    Discriminant,
    DiscriminantSquareRoot,
    /** Jedyny pierwiastek (Δ = 0). */
    Root0,
    /** Pierwszy pierwiastek; przy Δ < 0 informacja o braku rozwiązań. */
    Root1,
    Root2
}
