package com.ralbezo.error;

/**
 * AppException è la classe base delle eccezioni dell'applicazione. Con
 * toString() si ottiene il messaggio che descrive l'errore.
 * 
 * 
 */
public class AppException extends RuntimeException {

		/**
         * Errore generico
         */
        private int code = -1;
        /**
         * Kept apart from the Throwable message: toString() returns this field, so it stays null
         * after the default and error-code constructors.
         */
        private String message;

        /**
         * Costruttore predefinito
         */
        public AppException() {
        }

        /**
         * Costruttore da codice di errore
         * 
         * @param errorCode
         *                Il codice di errore
         */
        public AppException(final int errorCode) {
                this.code = errorCode;
        }

        /**
         * Costruttore da un'altra eccezione
         * 
         * @param ex
         *                l'eccezione d'origine
         */
        public AppException(final AppException ex) {
                this.code = ex.getCode();
                // Takes the source's toString(), which is its own message field, not getMessage().
                this.message = ex.toString();
        }

        /**
         * 
         * @param theMessage
         *                Il messaggio che descrive l'errore.
         */
        public AppException(final String theMessage) {
                // getMessage() does not return theMessage; only toString() does.
                super("");
                this.message = theMessage;
        }

        @Override
        public String toString() {
                return message;
        }

        public int getCode() {
                return code;
        }

}
