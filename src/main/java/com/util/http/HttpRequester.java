/*
 * Command-line entry point that fetches one URL and writes a description of the response as XML.
 * main parses options with Commons CLI and takes the URL, credentials and output directory either
 * from a properties file named by --config or from the other options. It then configures an
 * HttpXMLHandler, lets it add an element to a fresh dom4j Document, and passes that document to
 * emit. The static fields processor and output_dir are set by main before handle and emit read
 * them.
 */
package com.util.http;

import com.util.io.XMLOutputter;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class HttpRequester {
   /**
    * URL, USER, PASSWORD and OUTPUT each serve both as a long option name and as a key in the
    * --config properties file, so both sources use the same spelling.
    */
   public static final String URL = "URL";
   public static final String USER = "USERNAME";
   public static final String PASSWORD = "PASSWORD";
   public static final String OUTPUT = "OUTPUT_DIR";
   public static final String CONFIG = "config";
   private static HttpXMLHandler processor = null;
   private static String output_dir = null;

   public static void main(String[] args) {
      CommandLineParser parser = new PosixParser();
      Options options = new Options();
      // OptionBuilder keeps static state: each withX call configures the next option and create()
      // builds it and resets the builder, so the calls for one option must not interleave with
      // another's.
      OptionBuilder.withLongOpt("help");
      OptionBuilder.withDescription("View this help");
      options.addOption(OptionBuilder.create());

      OptionBuilder.withLongOpt(CONFIG);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Path to a properties file of name=value pairs");
      options.addOption(OptionBuilder.create());

      OptionBuilder.withLongOpt(URL);
      OptionBuilder.hasArg();
      OptionBuilder
            .withDescription("Fully qualified URL - e.g. http://host.example");
      options.addOption(OptionBuilder.create());

      OptionBuilder.withLongOpt(USER);
      OptionBuilder.hasArg();
      OptionBuilder
            .withDescription("User name of a user who has access privileges to the web service");
      options.addOption(OptionBuilder.create());

      OptionBuilder.withLongOpt(PASSWORD);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Password for the user specified");
      options.addOption(OptionBuilder.create());

      OptionBuilder.withLongOpt(OUTPUT);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("The path for all output files.");
      options.addOption(OptionBuilder.create());

      try {
         CommandLine line = parser.parse(options, args);
         // With no options at all, or with --help, the usage text is printed and the program exits
         // with status 0 before anything is fetched.
         if ((line.getOptions().length == 0) || line.hasOption("help")) {
            viewHelp(options);
            System.exit(0);
         }

         processor = new HttpXMLHandler();
         // When --config is given, the file alone supplies the settings; any --URL, --USERNAME,
         // --PASSWORD or --OUTPUT_DIR on the command line is then ignored.
         if (line.hasOption(HttpRequester.CONFIG)) {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(line
                  .getOptionValue(HttpRequester.CONFIG))) {
               props.load(in);
            }
            if (!props.containsKey(HttpRequester.URL)) {
               throw new RuntimeException("\nError: " + HttpRequester.URL
                     + " must be specified in config file\n");
            }
            if (!props.containsKey(HttpRequester.OUTPUT)) {
               throw new RuntimeException("\nError: " + HttpRequester.OUTPUT
                     + " must be specified in config file\n");
            }
            System.out.println("Setting URL to "
                  + props.getProperty(HttpRequester.URL));
            processor.setURL(props.getProperty(HttpRequester.URL));
            // Credentials are applied only when both user and password are present; a user given
            // without a password is skipped and the request goes out without authentication.
            if (props.containsKey(HttpRequester.USER)
                  && props.containsKey(HttpRequester.PASSWORD)) {
               System.out.println("Setting user to "
                     + props.getProperty(HttpRequester.USER)
                     + " with password ********");
               processor.setAuthentication(props
                     .getProperty(HttpRequester.USER), props
                     .getProperty(HttpRequester.PASSWORD));
            }
            System.out.println("Sending output to "
                  + props.getProperty(HttpRequester.OUTPUT));
            output_dir = props.getProperty(HttpRequester.OUTPUT);
         } else {
            if (!line.hasOption(HttpRequester.URL)) {
               throw new RuntimeException("\nError: " + HttpRequester.URL
                     + " must be specified\n");
            }
            if (!line.hasOption(HttpRequester.OUTPUT)) {
               throw new RuntimeException("\nError: " + HttpRequester.OUTPUT
                     + " must be specified\n");
            }
            System.out.println("Setting URL to "
                  + line.getOptionValue(HttpRequester.URL));
            processor.setURL(line.getOptionValue(HttpRequester.URL));
            // Same rule as the config branch: both options are needed, or no credentials are set.
            if (line.hasOption(HttpRequester.USER)
                  && line.hasOption(HttpRequester.PASSWORD)) {
               System.out.println("Setting user to "
                     + line.getOptionValue(HttpRequester.USER)
                     + " with password ********");
               processor.setAuthentication(line
                     .getOptionValue(HttpRequester.USER), line
                     .getOptionValue(HttpRequester.PASSWORD));
            }
            System.out.println("Sending output to "
                  + line.getOptionValue(HttpRequester.OUTPUT));
            output_dir = line.getOptionValue(HttpRequester.OUTPUT);
         }

      } catch (Exception e) {
         // Any parse or validation failure, including the missing-key RuntimeExceptions above and
         // a config file that cannot be read, prints its message and the usage text, then exits
         // with status 0.
         System.err.println(e.getMessage());
         viewHelp(options);
         System.exit(0);
      }

      // Do the actual processing.
      processor.setBaseDirectory(output_dir);
      Document doc = DocumentHelper.createDocument();
      try {
         // A failure while fetching is reported but does not stop the run: emit still runs, and
         // because handle adds its element only at the end, the document then has no root element.
         processor.handle(doc);
      } catch (Exception e) {
         System.err.println(e.getMessage());
         viewHelp(options);
      }
      emit(doc);
   }

   /**
    * Prints usage with the option names built from the constants, so renaming a constant changes
    * both the accepted option and the help text.
    */
   private static void viewHelp(Options options) {
      HelpFormatter formatter = new HelpFormatter();
      formatter
            .printHelp(
                  "HttpRequestor [--config <arg>] | [--"
                        + HttpRequester.URL
                        + " <arg> [--"
                        + HttpRequester.USER
                        + " <arg> --"
                        + HttpRequester.PASSWORD
                        + " <arg>] --"
                        + HttpRequester.OUTPUT
                        + " <arg>]] | [--help]",
                  options, false);
   }

   /**
    * Creates an XMLOutputter for output_dir with "http_request" and output_dir + "/doc" as its
    * other arguments, writes the root element, and closes the outputter in finally even when
    * writing fails; any exception is rethrown unchecked.
    */
   private static void emit(Document doc) {
      try {
         XMLOutputter outputter = XMLOutputter.create(output_dir,
               "http_request", output_dir + "/doc", true);
         try {
            XMLOutputter.getOutputter().outputRecord(doc.getRootElement());
         } finally {
            outputter.close();
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

}
