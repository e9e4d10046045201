package at.ac.welrenix.conjunctive.api

/**
 * Singleton instance of [[DataBase]] providing the API of the conjunctive tool suite.
 */
object DB extends DataBase{

}
